// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL
}
