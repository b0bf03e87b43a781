// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.impl.builders;

import net.minecraft.network.chat.Component;

public class DoubleFieldBuilder extends FieldBuilder<Double, DoubleFieldBuilder> {
    public DoubleFieldBuilder(Component name, double value) {
        super(name, value);
    }

    public DoubleFieldBuilder setDefaultValue(double value) {
        return this;
    }

    public DoubleFieldBuilder setMin(double value) {
        min = value;
        return this;
    }

    public DoubleFieldBuilder setMax(double value) {
        max = value;
        return this;
    }
}
