// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, () -> Identifier.withDefaultNamespace("air"));
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT, () -> null);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE, () -> null);
    /** In the game enchantments come from data packs; here they are built in. */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT, () -> null);
    public static final List<Registry<?>> ALL = List.of(ITEM, MOB_EFFECT, ATTRIBUTE, ENCHANTMENT);

    private BuiltInRegistries() {
    }
}
