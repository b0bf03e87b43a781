// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import net.minecraft.network.chat.Component;

public interface ConfigEntryBuilder {
    static ConfigEntryBuilder create() {
        return new ConfigEntryBuilder() {
        };
    }

    default BooleanToggleBuilder startBooleanToggle(Component name, boolean value) {
        return new BooleanToggleBuilder(name, value);
    }

    default IntFieldBuilder startIntField(Component name, int value) {
        return new IntFieldBuilder(name, value);
    }

    default DoubleFieldBuilder startDoubleField(Component name, double value) {
        return new DoubleFieldBuilder(name, value);
    }
}
