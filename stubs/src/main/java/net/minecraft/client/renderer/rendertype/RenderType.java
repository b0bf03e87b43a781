// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture, float u) {
}
