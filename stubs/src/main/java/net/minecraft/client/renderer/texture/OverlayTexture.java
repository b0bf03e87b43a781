// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
