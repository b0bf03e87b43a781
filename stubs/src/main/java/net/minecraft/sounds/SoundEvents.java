// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only five sounds exist here; Minecraft's SoundEvents holds many more.
 */
public final class SoundEvents {
    public static final SoundEvent WIND_CHARGE_THROW = of("entity.wind_charge.throw");
    public static final SoundEvent BREEZE_CHARGE = of("entity.breeze.charge");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent BREEZE_INHALE = of("entity.breeze.inhale");
    public static final SoundEvent BREEZE_WHIRL = of("entity.breeze.whirl");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
