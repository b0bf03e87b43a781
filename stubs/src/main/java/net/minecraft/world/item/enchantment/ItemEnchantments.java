// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** The enchantments on a stack and their levels. */
public class ItemEnchantments {
    private final Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public void set(Holder<Enchantment> enchantment, int level) {
        if (level > 0) {
            levels.put(enchantment, level);
        } else {
            levels.remove(enchantment);
        }
    }

    public ItemEnchantments copy() {
        ItemEnchantments copy = new ItemEnchantments();
        copy.levels.putAll(levels);
        return copy;
    }
}
