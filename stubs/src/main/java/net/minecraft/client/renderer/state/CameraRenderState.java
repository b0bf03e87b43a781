// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
