// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.server;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/** The (integrated) server: one world, its players, and the game tick. */
public class MinecraftServer {
    private final Path worldPath;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Handles what the clients sent, ticks the world, runs the end-of-tick listeners, then tells each
     * client where its player now is.
     */
    public void tickServer() {
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.handlePackets();
        }
        overworld.tick();
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.handlers()) {
            listener.onEndTick(this);
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            ClientPacketListener client = player.connection.client();
            if (client != null) {
                client.enqueuePlayerState(player);
            }
        }
    }
}
