// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.impl.builders;

import net.minecraft.network.chat.Component;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    public BooleanToggleBuilder(Component name, boolean value) {
        super(name, value);
    }

    public BooleanToggleBuilder setDefaultValue(boolean value) {
        return this;
    }
}
