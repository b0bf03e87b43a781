// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation BREEZE_WIND = new ModelLayerLocation(
            Identifier.withDefaultNamespace("breeze_wind"));

    private ModelLayers() {
    }
}
