/*
 * Makes the optional ColossalVerdictManager's arm return false at its start whenever the player's
 * main hand holds Last Blossom; @Pseudo lets this apply only when that class exists.
 */
package belravik.mixin;

import belravik.item.ModItems;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "heavens_verdict.special.ColossalVerdictManager", remap = false)
public abstract class HeavensVerdictPriorityMixin {
    @Inject(method = "arm", at = @At("HEAD"), cancellable = true, remap = false)
    private static void belraVik$mainHandWins(ServerPlayer player, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (player.getMainHandItem().is(ModItems.LAST_BLOSSOM)) {
            // Setting a return value cancels arm at its head, so its original body never runs for
            // that player.
            callbackInfo.setReturnValue(false);
        }
    }
}
