// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model) {
}
