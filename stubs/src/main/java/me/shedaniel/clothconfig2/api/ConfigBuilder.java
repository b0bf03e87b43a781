// Stand-in for Cloth Config (not available here): a screen of typed entries. See README.md.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Builds a config screen of categories of entries. */
public final class ConfigBuilder {
    private Component title = Component.literal("Config");
    private Runnable savingRunnable;
    private final List<ConfigCategory> categories = new ArrayList<>();

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    /**
     * The parent is ignored in this stub, unlike Cloth Config, which keeps it as the screen to
     * return to when the config screen closes.
     */
    public ConfigBuilder setParentScreen(Screen parent) {
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return ConfigEntryBuilder.create();
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().getString().equals(name.getString())) {
                return category;
            }
        }
        List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
        ConfigCategory category = new ConfigCategory() {
            @Override
            public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
                entries.add(entry);
                return this;
            }

            @Override
            public Component getCategoryKey() {
                return name;
            }

            @Override
            public List<AbstractConfigListEntry<?>> getEntries() {
                return entries;
            }
        };
        categories.add(category);
        return category;
    }

    public ConfigBuilder setSavingRunnable(Runnable runnable) {
        this.savingRunnable = runnable;
        return this;
    }

    public Screen build() {
        return new ClothConfigScreen(title, categories, savingRunnable);
    }
}
