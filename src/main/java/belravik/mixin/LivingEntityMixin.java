/*
 * Hooks LivingEntity damage and knockback to drive the Last Blossom abilities on the server. At
 * the head of hurtServer it can refuse damage; at its return, a landed Last Blossom hit is passed
 * to the Windswept, Graceful Death and Silk Step managers. A GracefulDeathDamageSource, while
 * GracefulDeathDamageContext is active, skips item blocking and knockback. A player channeling
 * Blossom Hurricane takes no knockback.
 */
package belravik.mixin;

import belravik.item.ModItems;
import belravik.special.BlossomHurricaneManager;
import belravik.special.GracefulDeathDamageContext;
import belravik.special.GracefulDeathDamageSource;
import belravik.special.GracefulDeathManager;
import belravik.special.SilkStepManager;
import belravik.special.WindsweptManager;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    /**
     * Refuses all damage to a player while a Silk Step dash makes it invulnerable.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void belraVik$refuseDamageDuringSilkStep(
            ServerLevel level,
            DamageSource damageSource,
            float amount,
            CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        // The cast through Object is needed because the mixin class is not a LivingEntity at
        // compile time; at runtime this is the target entity.
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof ServerPlayer player && SilkStepManager.isInvulnerable(player)) {
            callbackInfo.setReturnValue(false);
        }
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void belraVik$awardSuccessfulSwordHit(
            ServerLevel level,
            DamageSource damageSource,
            float amount,
            CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        // Awards nothing unless the hit landed and was a plain Last Blossom attack by a server
        // player. Any GracefulDeathDamageSource, and any damage dealt while the detonation context
        // is active, is excluded, so a detonation never feeds the counters below. Hits while the
        // owner channels Blossom Hurricane are also excluded, as are hits with no weapon and
        // weapons that LegendaryOnslaughtApi.mayUseAbilities rejects. Because || short-circuits,
        // owner is bound before it is used, and the null check runs before is.
        if (!callbackInfo.getReturnValue()
                || damageSource instanceof GracefulDeathDamageSource
                || GracefulDeathDamageContext.isActive()
                || !(damageSource.getEntity() instanceof ServerPlayer owner)
                || BlossomHurricaneManager.isChanneling(owner)
                || damageSource.getWeaponItem() == null
                || !damageSource.getWeaponItem().is(ModItems.LAST_BLOSSOM)
                || !LegendaryOnslaughtApi.mayUseAbilities(damageSource.getWeaponItem())) {
            return;
        }
        LivingEntity target = (LivingEntity) (Object) this;
        // Each qualifying hit calls the three managers once, in this order, with owner as the
        // attacker and target as the entity just hurt.
        WindsweptManager.addStack(owner);
        GracefulDeathManager.onSuccessfulHit(owner, target);
        SilkStepManager.onSuccessfulHit(owner);
    }

    @Inject(method = "applyItemBlocking", at = @At("HEAD"), cancellable = true)
    private void belraVik$bypassShieldForDetonation(
            ServerLevel level,
            DamageSource damageSource,
            float amount,
            CallbackInfoReturnable<Float> callbackInfo
    ) {
        // Returning 0 from applyItemBlocking at its head means a raised shield blocks none of the
        // detonation damage. Both checks must hold, so a GracefulDeathDamageSource outside the
        // active context can still be blocked.
        if (damageSource instanceof GracefulDeathDamageSource && GracefulDeathDamageContext.isActive()) {
            callbackInfo.setReturnValue(0.0F);
        }
    }

    /**
     * knockback has two overloads, with and without the trailing boolean, so the same check is
     * injected into each by its full descriptor.
     */
    @Inject(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;FZ)V", at = @At("HEAD"), cancellable = true)
    private void belraVik$cancelDetonationKnockbackSixArg(
            double strength,
            double x,
            double z,
            DamageSource damageSource,
            float verticalLimit,
            boolean force,
            CallbackInfo callbackInfo
    ) {
        LivingEntity self = (LivingEntity) (Object) this;
        // && binds tighter than ||, so this cancels detonation knockback while the context is
        // active, or any knockback to a player channeling Blossom Hurricane, whatever its source.
        if (damageSource instanceof GracefulDeathDamageSource && GracefulDeathDamageContext.isActive()
                || self instanceof ServerPlayer player && BlossomHurricaneManager.isChanneling(player)) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;F)V", at = @At("HEAD"), cancellable = true)
    private void belraVik$cancelDetonationKnockbackFiveArg(
            double strength,
            double x,
            double z,
            DamageSource damageSource,
            float verticalLimit,
            CallbackInfo callbackInfo
    ) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Same condition as the six-argument overload; the two must stay identical so neither path
        // lets knockback through.
        if (damageSource instanceof GracefulDeathDamageSource && GracefulDeathDamageContext.isActive()
                || self instanceof ServerPlayer player && BlossomHurricaneManager.isChanneling(player)) {
            callbackInfo.cancel();
        }
    }
}
