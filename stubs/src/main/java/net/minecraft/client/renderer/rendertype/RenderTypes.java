// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType breezeWind(Identifier texture, float u, float v) {
        return new RenderType("breeze_wind", texture, u);
    }
}
