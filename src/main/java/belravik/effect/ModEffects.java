/*
 * Registers the windswept mob effect when the class loads and keeps its registry holder.
 * initialize has an empty body, so calling it only forces the class to load.
 */
package belravik.effect;

import belravik.BelraVik;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

public final class ModEffects {
    public static final Holder<MobEffect> WINDSWEPT = Registry.registerForHolder(
            BuiltInRegistries.MOB_EFFECT, BelraVik.id("windswept"), new WindsweptEffect());

    private ModEffects() {
    }

    public static void initialize() {
    }
}
