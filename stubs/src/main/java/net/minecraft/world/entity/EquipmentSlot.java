// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND
}
