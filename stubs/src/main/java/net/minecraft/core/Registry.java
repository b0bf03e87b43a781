// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry of values by identifier. Unlike the game's, one class serves every registry. */
public class Registry<T> {
    /**
     * Nothing in this stub ever freezes a registry, so values can be added at any time; the game's
     * registries are frozen after bootstrap and then refuse new entries.
     */
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();
    private final Supplier<Identifier> defaultKey;

    public Registry(ResourceKey<? extends Registry<T>> key, Supplier<Identifier> defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <T> Holder<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.add(ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    private Holder.Reference<T> add(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate registration of " + entryKey.identifier());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        return holder;
    }

    /** The value's identifier; a defaulted registry answers its default for unknown values. */
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultKey.get();
    }

    /**
     * A missing entry throws NoSuchElementException here, whereas the game's lookup throws
     * IllegalStateException.
     */
    public Holder<T> getOrThrow(ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = byId.get(entryKey.identifier());
        if (holder == null) {
            throw new NoSuchElementException("Missing " + entryKey);
        }
        return holder;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Iterable<Holder.Reference<T>> holders() {
        return byId.values();
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }
}
