/*
 * Exposes a setter for LivingEntity's lastHurt field through a Mixin accessor interface.
 */
package belravik.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAccess {
    @Accessor("lastHurt")
    void belraVik$setLastHurt(float value);
}
