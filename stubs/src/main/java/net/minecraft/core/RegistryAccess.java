// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.core;

import java.util.NoSuchElementException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The registries a level can see: here the built-in ones. */
public interface RegistryAccess {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    @SuppressWarnings("unchecked")
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            if (registry.key().equals(key)) {
                return (Registry<E>) registry;
            }
        }
        throw new NoSuchElementException("Missing registry " + key);
    }
}
