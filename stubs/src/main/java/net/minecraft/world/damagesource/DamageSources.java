// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final Holder<DamageType> PLAYER_ATTACK = Holder.direct(new DamageType());
    public static final Holder<DamageType> GENERIC = Holder.direct(new DamageType());

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }
}
