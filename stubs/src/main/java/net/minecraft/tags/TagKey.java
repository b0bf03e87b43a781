// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
        return new TagKey<>(registryKey, id);
    }
}
