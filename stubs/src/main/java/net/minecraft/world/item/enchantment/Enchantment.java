// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
