// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The players online, the operators, and the player data files under the world folder. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void setOp(UUID id, boolean op) {
        if (op) {
            operators.add(id);
        } else {
            operators.remove(id);
        }
    }

    /** Operators have level 4, everyone else 0. */
    public int getOpLevel(ServerPlayer player) {
        return operators.contains(player.getUUID()) ? 4 : 0;
    }

    private Path dataFile(ServerPlayer player) {
        // Minecraft keeps this data as compressed NBT in a .dat file; this stub reads and writes
        // plain JSON.
        return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".json");
    }

    /** Reads the player's saved data, if any, puts the player in the world and announces the join. */
    public void placeNewPlayer(ServerPlayer player, ClientPacketListener client) {
        Path file = dataFile(player);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                player.readAdditionalSaveData(ValueInput.of(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                System.err.println("Could not read player data " + file + ": " + e);
            }
        }
        player.connection = new ServerGamePacketListenerImpl(player, client);
        players.add(player);
        player.level().addFreshEntity(player);
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.handlers()) {
            // Fabric passes a packet sender as the second argument; this stub passes null.
            listener.onPlayReady(player.connection, null, server);
        }
    }

    /** Announces the disconnect, saves the player's data and takes the player out of the world. */
    public void remove(ServerPlayer player) {
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.handlers()) {
            listener.onPlayDisconnect(player.connection, server);
        }
        save(player);
        players.remove(player);
        player.discard();
    }

    public void save(ServerPlayer player) {
        JsonObject json = new JsonObject();
        player.addAdditionalSaveData(ValueOutput.of(json));
        Path file = dataFile(player);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                writer.write(json.toString());
            }
        } catch (IOException e) {
            System.err.println("Could not save player data " + file + ": " + e);
        }
    }
}
