// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.renderer.entity.state;

public class BreezeRenderState extends EntityRenderState {
}
