// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.model.monster.breeze;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.BreezeRenderState;

public class BreezeModel {
    private final ModelPart wind;

    public BreezeModel(ModelPart root) {
        this.wind = root;
    }

    public void setupAnim(BreezeRenderState state) {
    }

    public ModelPart wind() {
        return wind;
    }
}
