// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    /** The item the direct attacker held in its main hand, or null. */
    public ItemStack getWeaponItem() {
        return directEntity instanceof LivingEntity living ? living.getMainHandItem() : null;
    }
}
