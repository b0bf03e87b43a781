/*
 * Sends the current config snapshot to players, each copy flagged with whether that player may
 * edit it. canEdit checks a permission named edit_server_config in the mod's namespace, at the
 * gamemaster permission level.
 */
package belravik.network;

import belravik.BelraVik;
import belravik.config.BelraVikConfig;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;

public final class ServerConfigNetworking {
    private ServerConfigNetworking() {
    }

    public static boolean canEdit(ServerPlayer player) {
        return player.checkPermission(BelraVik.id("edit_server_config"), PermissionLevel.GAMEMASTERS);
    }

    public static void sendConfig(ServerPlayer player) {
        // Players whose client cannot receive this payload type are skipped without error, so
        // broadcastConfig reaches only those able to receive it. Each send takes its own snapshot.
        if (ServerPlayNetworking.canSend(player, ServerConfigSyncPayload.TYPE)) {
            ServerPlayNetworking.send(player, new ServerConfigSyncPayload(BelraVikConfig.snapshot(), canEdit(player)));
        }
    }

    public static void broadcastConfig(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendConfig(player);
        }
    }
}
