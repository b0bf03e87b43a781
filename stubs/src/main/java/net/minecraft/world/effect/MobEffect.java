// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.effect;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }
}
