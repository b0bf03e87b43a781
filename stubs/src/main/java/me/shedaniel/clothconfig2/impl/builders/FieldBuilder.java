// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/** What the three typed builders share: a label, a value, optional bounds and a save consumer. */
public abstract class FieldBuilder<T extends Comparable<T>, S extends FieldBuilder<T, S>> {
    private final Component name;
    private final T value;
    protected T min;
    protected T max;
    private Consumer<T> saveConsumer;

    protected FieldBuilder(Component name, T value) {
        this.name = name;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public S setSaveConsumer(Consumer<T> consumer) {
        this.saveConsumer = consumer;
        return (S) this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(name, value, min, max, saveConsumer);
    }
}
