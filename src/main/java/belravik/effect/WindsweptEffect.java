/*
 * Beneficial mob effect with a fixed colour and no behaviour of its own.
 */
package belravik.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class WindsweptEffect extends MobEffect {
    public WindsweptEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF7A7C5);
    }
}
