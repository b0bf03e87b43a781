// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.impl.builders;

import net.minecraft.network.chat.Component;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    public IntFieldBuilder(Component name, int value) {
        super(name, value);
    }

    public IntFieldBuilder setDefaultValue(int value) {
        return this;
    }

    public IntFieldBuilder setMin(int value) {
        min = value;
        return this;
    }

    public IntFieldBuilder setMax(int value) {
        max = value;
        return this;
    }
}
