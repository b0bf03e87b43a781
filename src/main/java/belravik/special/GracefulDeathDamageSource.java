/*
 * A damage source with the owner's player-attack damage type and the owner as both direct and
 * causing entity, which reports the weapon stack it was given instead of the player's held item.
 */
package belravik.special;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public final class GracefulDeathDamageSource extends DamageSource {
	private final ItemStack weapon;

	public GracefulDeathDamageSource(ServerPlayer owner, ItemStack weapon) {
		super(owner.damageSources().playerAttack(owner).typeHolder(), owner, owner);
		this.weapon = weapon;
	}

	@Override
	public ItemStack getWeaponItem() {
		return weapon;
	}
}
