// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FIRE_ASPECT = ResourceKey.create(Registries.ENCHANTMENT,
            Identifier.withDefaultNamespace("fire_aspect"));

    static {
        // Minecraft loads enchantments as data; this stub registers an empty one when the class
        // loads.
        Registry.register(BuiltInRegistries.ENCHANTMENT, FIRE_ASPECT, new Enchantment());
    }

    private Enchantments() {
    }
}
