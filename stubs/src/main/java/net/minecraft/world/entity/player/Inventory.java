// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** The hotbar (slots 0 to 8) and the off hand. */
public class Inventory {
    public static final int HOTBAR_SIZE = 9;
    /**
     * Minecraft's inventory also has 27 main slots and armor; this stub keeps only nine hotbar
     * slots and the off hand, so setItem past slot 8 throws.
     */
    private final ItemStack[] hotbar = new ItemStack[HOTBAR_SIZE];
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory() {
        java.util.Arrays.fill(hotbar, ItemStack.EMPTY);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= HOTBAR_SIZE) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        selected = slot;
    }

    public ItemStack getItem(int slot) {
        return hotbar[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        hotbar[slot] = stack;
    }

    public ItemStack getSelectedItem() {
        return hotbar[selected];
    }

    public ItemStack getOffhand() {
        return offhand;
    }

    public void setOffhand(ItemStack stack) {
        offhand = stack;
    }
}
