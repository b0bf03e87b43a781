// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        return new ModelPart(layer.model().toString());
    }
}
