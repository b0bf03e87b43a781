/*
 * Adds Windswept and Deadly Gale state to a player's save data and restores it on load. It hooks
 * the tail of Player's save and read methods, so the vanilla fields are handled first. Only
 * ServerPlayer instances are touched.
 */
package belravik.mixin;

import belravik.special.DeadlyGaleManager;
import belravik.special.WindsweptManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerMixin {
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void belraVik$saveWindswept(ValueOutput output, CallbackInfo callbackInfo) {
        if ((Object) this instanceof ServerPlayer player) {
            WindsweptManager.save(player, output);
            DeadlyGaleManager.save(player, output);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void belraVik$loadWindswept(ValueInput input, CallbackInfo callbackInfo) {
        if ((Object) this instanceof ServerPlayer player) {
            // Load calls the two managers in the same order as save does.
            WindsweptManager.load(player, input);
            DeadlyGaleManager.load(player, input);
        }
    }
}
