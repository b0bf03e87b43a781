// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
            Identifier.withDefaultNamespace("speed"), new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF) {
            });

    private MobEffects() {
    }
}
