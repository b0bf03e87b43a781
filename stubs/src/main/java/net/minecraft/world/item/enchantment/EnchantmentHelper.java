// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Of the enchantments, only Fire Aspect is known here: it adds no damage and sets the target alight. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source,
                                     float damage) {
        return damage;
    }

    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source,
                                                         ItemStack weapon) {
        Holder<Enchantment> fireAspect = RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FIRE_ASPECT);
        int fireLevel = weapon == null ? 0 : getItemEnchantmentLevel(fireAspect, weapon);
        if (fireLevel > 0) {
            target.igniteForSeconds(fireLevel * 4.0F);
        }
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }
}
