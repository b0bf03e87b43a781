// Stand-in for Fabric API (not available here): events, key mappings and networking. See README.md.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    /** How far, in blocks on either horizontal axis, a player's client tracks entities. */
    public static final double TRACKING_RANGE = 80.0;

    private PlayerLookup() {
    }

    /** The players whose clients track the entity: others in its level within tracking range. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> players = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity && Math.abs(player.getX() - entity.getX()) <= TRACKING_RANGE
                        && Math.abs(player.getZ() - entity.getZ()) <= TRACKING_RANGE) {
                    players.add(player);
                }
            }
        }
        return players;
    }
}
