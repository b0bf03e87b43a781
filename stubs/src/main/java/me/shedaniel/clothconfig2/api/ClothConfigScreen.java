// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The built screen: its categories of entries; saving is refused while any entry is out of range. */
public class ClothConfigScreen extends Screen {
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    ClothConfigScreen(Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    /** Runs every entry's save consumer, then the saving runnable; false (nothing saved) on an error. */
    public boolean saveAll() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getError() != null) {
                    return false;
                }
            }
        }
        for (ConfigCategory category : categories) {
            category.getEntries().forEach(AbstractConfigListEntry::save);
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
        return true;
    }
}
