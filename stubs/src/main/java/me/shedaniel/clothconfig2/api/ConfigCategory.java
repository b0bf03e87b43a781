// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface ConfigCategory {
    ConfigCategory addEntry(AbstractConfigListEntry<?> entry);

    Component getCategoryKey();

    List<AbstractConfigListEntry<?>> getEntries();
}
