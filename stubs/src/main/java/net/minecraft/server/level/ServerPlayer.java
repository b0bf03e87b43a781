// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.server.level;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/** A player on the server. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name, new Inventory());
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Without a permission provider the answer comes from the player's operator level. */
    public boolean checkPermission(Identifier permission, PermissionLevel defaultLevel) {
        return server.getPlayerList().getOpLevel(this) >= defaultLevel.id();
    }

    /** A melee hit with the main-hand item, at full attack strength. */
    public boolean attack(LivingEntity target) {
        // No critical or sweeping hits are worked out here, unlike Minecraft's attack.
        ItemStack weapon = getMainHandItem();
        DamageSource source = damageSources().playerAttack(this);
        float damage = EnchantmentHelper.modifyDamage(level(), weapon, target, source,
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        swing(InteractionHand.MAIN_HAND, true);
        if (!target.hurtServer(level(), source, damage)) {
            return false;
        }
        EnchantmentHelper.doPostAttackEffectsWithItemSource(level(), target, source, weapon);
        weapon.hurtAndBreak(1, this, InteractionHand.MAIN_HAND);
        return true;
    }
}
