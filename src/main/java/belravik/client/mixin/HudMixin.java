/*
 * Draws a row of Silk Step charge petals above the hotbar once the HUD render state has been
 * extracted. The row only shows while the HUD is not hidden and the local player, not a spectator,
 * holds the last blossom in either hand. It has one petal per maximum charge and is centred on
 * screen, with full petals opaque and spent ones faint. occupiedExtraRows lifts the row above any
 * extra rows for hearts, armor or air, and for a mount's health.
 */
package belravik.client.mixin;

import belravik.BelraVik;
import belravik.client.SilkStepClientState;
import belravik.item.ModItems;
import belravik.special.SilkStepManager;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudMixin {
    private static final Identifier SILK_STEP_PETAL = BelraVik.id("hud/silk_step_charge");
    private static final int PETAL_SIZE = 12;
    private static final int PETAL_GAP = 1;

    @Shadow
    public abstract boolean isHidden();

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void belraVik$extractSilkStepHud(GuiGraphicsExtractor graphics,
                                                DeltaTracker deltaTracker,
                                                CallbackInfo callbackInfo) {
        Minecraft client = Minecraft.getInstance();
        int maximum = SilkStepManager.maxCharges();
        // A maximum of zero or less draws nothing, and this also keeps the width math below from
        // going negative.
        if (maximum <= 0 || isHidden() || client.player == null || client.player.isSpectator()
                || !(client.player.getMainHandItem().is(ModItems.LAST_BLOSSOM)
                || client.player.getOffhandItem().is(ModItems.LAST_BLOSSOM))) {
            return;
        }

        // With 3 maximum charges the row is 3*12 + 2*1 = 38 pixels wide.
        int totalWidth = maximum * PETAL_SIZE + (maximum - 1) * PETAL_GAP;
        int x = (graphics.guiWidth() - totalWidth) / 2;
        int y = graphics.guiHeight() - 58 - occupiedExtraRows(client);
        int charges = SilkStepClientState.charges();
        for (int index = 0; index < maximum; index++) {
            // Petals below the current charge count draw at full alpha and the rest at 0.22. For
            // example, 2 of 3 charges makes petals 0 and 1 solid and petal 2 faint.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SILK_STEP_PETAL,
                    x + index * (PETAL_SIZE + PETAL_GAP), y, PETAL_SIZE, PETAL_SIZE,
                    index < charges ? 1.0F : 0.22F);
        }
    }

    private static int occupiedExtraRows(Minecraft client) {
        float combinedHealth = client.player.getMaxHealth() + client.player.getAbsorptionAmount();
        // Each 20 points of max health plus absorption fills one heart row, and only rows past the
        // first count. For example, 20 max health and 8 absorption give 28, ceil(1.4) = 2, so 1
        // extra row.
        int extraRows = Math.max(0, (int)Math.ceil(combinedHealth / 20.0F) - 1);
        if (client.player.getArmorValue() > 0 || client.player.getAirSupply() < client.player.getMaxAirSupply()) {
            extraRows++;
        }

        if (client.player.getVehicle() instanceof LivingEntity vehicle) {
            // A living mount adds one row per 20 points of its max health, and always at least one
            // row.
            extraRows += Math.max(1, (int)Math.ceil(vehicle.getMaxHealth() / 20.0F));
        }

        // Converts rows into a pixel offset of 10 per row.
        return extraRows * 10;
    }
}
