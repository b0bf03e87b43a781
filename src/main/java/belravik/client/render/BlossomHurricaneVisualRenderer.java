/*
 * Draws swirling breeze wind layers for each Blossom Hurricane snapshot while the level is being
 * rendered, using the collect-submits event that initialize registers. On each pass it drops the
 * client visual state when there is no level or the level has changed. It then reads the
 * configured layer count and submits layers for each visible hurricane, fewer as that hurricane
 * fades. All layers draw with models from one shared pool, which ensureModels grows on demand and
 * rebuilds when the entity model set changes. Each layer gets its offset, rotation, scale and
 * texture scroll from its index, the hurricane's age and a phase derived from the owner's id.
 */
package belravik.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import belravik.client.BlossomHurricaneVisualClientState;
import belravik.config.BelraVikConfig;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.breeze.BreezeModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.BreezeRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class BlossomHurricaneVisualRenderer {
    private static final Identifier BREEZE_WIND_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft", "textures/entity/breeze/breeze_wind.png");
    /**
     * Hard cap on layers per hurricane, whatever the config holds.
     */
    private static final int MAX_RENDER_LAYERS = 24;

    /**
     * Model set the pooled models were baked from. It is compared by identity to detect that the
     * set has been replaced.
     */
    private static EntityModelSet bakedFrom = null;
    /**
     * Level seen on the previous pass, so that a new level object clears the hurricane visuals
     * left from the old one.
     */
    private static ClientLevel renderedLevel = null;
    /**
     * Pool shared by all hurricanes in a pass. It only grows, except when it is emptied for a new
     * model set.
     */
    private static final List<BreezeModel> WIND_MODELS = new ArrayList<>();

    private BlossomHurricaneVisualRenderer() {
    }

    public static void initialize() {
        LevelRenderEvents.COLLECT_SUBMITS.register(BlossomHurricaneVisualRenderer::collectSubmits);
    }

    private static void collectSubmits(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            renderedLevel = null;
            BlossomHurricaneVisualClientState.clear();
            return;
        }

        if (renderedLevel != minecraft.level) {
            renderedLevel = minecraft.level;
            BlossomHurricaneVisualClientState.clear();
        }

        // Clamped to 0..24 layers per hurricane.
        int configuredLayers = Math.max(0, Math.min(MAX_RENDER_LAYERS,
                BelraVikConfig.get().blossomHurricaneWindLayerCount));
        // A layer count of zero disables drawing before any model is baked.
        if (configuredLayers <= 0) {
            return;
        }

        PoseStack poseStack = context.poseStack();
        SubmitNodeCollector collector = context.submitNodeCollector();
        Vec3 camera = context.levelState().cameraRenderState.pos;
        // Each hurricane poses models of its own, as the submits are drawn only after all are
        // collected. Each layer looks up its model at firstModel plus its index.
        int firstModel = 0;
        for (BlossomHurricaneVisualClientState.VisualState visual : BlossomHurricaneVisualClientState.snapshots()) {
            double visibility = clamp(visual.visibility(), 0.0, 1.0);
            double radius = visual.radius(1.0F);
            // Nearly invisible or tiny hurricanes are skipped and reserve no models from the pool.
            if (visibility <= 0.01 || radius <= 0.1) {
                continue;
            }

            // For example, 24 configured layers at visibility 0.3 give ceil(7.2) = 8 layers. Any
            // hurricane that passes the check above gets at least one layer.
            int visibleLayers = Math.max(1, Math.min(configuredLayers, (int)Math.ceil(configuredLayers * visibility)));
            // The pool must cover every model already used this pass plus this hurricane's layers.
            ensureModels(minecraft.getEntityModels(), firstModel + visibleLayers);
            renderHurricane(poseStack, collector, camera, visual, radius, visibility, visibleLayers, firstModel);
            firstModel += visibleLayers;
        }
    }

    private static void renderHurricane(PoseStack poseStack, SubmitNodeCollector collector, Vec3 camera,
                                        BlossomHurricaneVisualClientState.VisualState visual, double radius,
                                        double visibility, int layerCount, int firstModel) {
        double scalePercent = BelraVikConfig.get().blossomHurricaneWindScalePercent / 100.0;
        double offsetPercent = BelraVikConfig.get().blossomHurricaneWindOffsetPercent / 100.0;
        double spinDegreesPerSecond = BelraVikConfig.get().blossomHurricaneWindSpinDegreesPerSecond;
        double ageSeconds = visual.ageTicks() / 20.0;
        // Folds the owner's UUID into 64 bits. Its low 16 bits map to a start angle from 0 to 2π,
        // so each owner's hurricane begins at its own rotation.
        long seed = visual.ownerId().getMostSignificantBits() ^ visual.ownerId().getLeastSignificantBits();
        double seedPhase = ((seed & 0xffffL) / 65535.0) * Math.PI * 2.0;
        for (int index = 0; index < layerCount; index++) {
            // Centre of each layer's slot from inner to outer. With 4 layers the fractions are
            // 0.125, 0.375, 0.625 and 0.875.
            double fraction = (index + 0.5) / Math.max(1.0, layerCount);
            // golden angle in radians, spreads the layers evenly around the center
            double phase = seedPhase + index * 2.399963229728653;
            // Layers grow from 22% to 100% of the radius by fraction and are scaled by the config
            // percentage. They shrink by up to 10% as visibility fades, and the 0.45 floor stops
            // them collapsing at small radii.
            double layerScale = radius * (0.22 + 0.78 * fraction) * scalePercent * (0.90 + 0.10 * visibility);
            layerScale = Math.max(0.45, layerScale);

            // Outer layers sit farther from the centre and turn faster, at 40% to 100% of the
            // configured spin rate.
            double offsetMagnitude = radius * offsetPercent * (0.30 + 0.70 * fraction);
            double offsetAngle = phase + Math.toRadians(spinDegreesPerSecond * ageSeconds * (0.40 + 0.60 * fraction));
            double offsetX = Math.cos(offsetAngle) * offsetMagnitude;
            double offsetZ = Math.sin(offsetAngle) * offsetMagnitude;
            // The configured downward extension pulls the innermost layers down the most, while
            // the outermost keep about 35% of it. All layers then rise with the radius and bob by
            // a small sine term.
            double lowerDip = BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks
                    * (1.0 - 0.65 * fraction);
            double offsetY = -lowerDip + radius * (0.03 + 0.28 * fraction)
                    + Math.sin(offsetAngle * 0.73 + index) * radius * 0.035;

            BreezeModel model = WIND_MODELS.get(firstModel + index);
            BreezeRenderState breezeState = new BreezeRenderState();
            // Each layer's animation age is sped up and shifted by its index, so the layers do not
            // move in lockstep.
            breezeState.ageInTicks = (float)(visual.ageTicks() * (1.35 + fraction * 0.8) + index * 11.0);
            model.setupAnim(breezeState);

            poseStack.pushPose();
            poseStack.translate(
                    visual.center().x - camera.x + offsetX,
                    visual.center().y - camera.y + offsetY,
                    visual.center().z - camera.z + offsetZ);
            poseStack.mulPose(Axis.YP.rotationDegrees((float)Math.toDegrees(offsetAngle)));
            float xzScale = (float)layerScale;
            float yScale = (float)(layerScale * 0.50);
            // Mirrors X and flips Y, with the height at half the width. The following translate is
            // applied after scaling, so its 1.5-unit shift grows with the layer scale.
            poseStack.scale(-xzScale, -yScale, xzScale);
            poseStack.translate(0.0, -1.5, 0.0);
            // Keeps only the fractional part of the scroll, and each layer scrolls at its own
            // speed and starting offset.
            float textureOffset = (float)((ageSeconds * (0.34 + 0.18 * fraction) + index * 0.137) % 1.0);
            collector.submitModelPart(model.wind(), poseStack,
                    RenderTypes.breezeWind(BREEZE_WIND_TEXTURE, textureOffset, 0.0F),
                    0xF000F0, OverlayTexture.NO_OVERLAY, null);
            poseStack.popPose();
        }
    }

    private static void ensureModels(EntityModelSet modelSet, int required) {
        // A new model set empties the pool, and it is baked again below from the new set.
        if (bakedFrom != modelSet) {
            bakedFrom = modelSet;
            WIND_MODELS.clear();
        }

        // Bakes only the models that are missing, so later passes reuse the existing ones.
        while (WIND_MODELS.size() < required) {
            WIND_MODELS.add(new BreezeModel(modelSet.bakeLayer(ModelLayers.BREEZE_WIND)));
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
