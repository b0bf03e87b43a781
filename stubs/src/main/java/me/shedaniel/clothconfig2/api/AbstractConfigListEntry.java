// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** One entry: a label, a value being edited, its bounds, and what saving does with it. */
public class AbstractConfigListEntry<T extends Comparable<T>> {
    private final Component name;
    private T value;
    private final T min;
    private final T max;
    private final Consumer<T> saveConsumer;

    public AbstractConfigListEntry(Component name, T value, T min, T max, Consumer<T> saveConsumer) {
        this.name = name;
        this.value = value;
        this.min = min;
        this.max = max;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /** Why the value may not be saved, or null. */
    public String getError() {
        if (min != null && value.compareTo(min) < 0) {
            return "Value too low (min " + min + ")";
        }
        if (max != null && value.compareTo(max) > 0) {
            return "Value too high (max " + max + ")";
        }
        return null;
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
