// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/** The client: its player and level while connected, its options, its HUD, and the client tick. */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Hud gui = new Hud();
    private final EntityModelSet entityModels = new EntityModelSet();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins a world: the player and level are set, then the join listeners run. */
    public void connect(ClientPacketListener connection, LocalPlayer player, ClientLevel level) {
        this.connection = connection;
        this.player = player;
        this.level = level;
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.handlers()) {
            listener.onPlayReady(connection, null, this);
        }
    }

    public void disconnect() {
        ClientPacketListener old = connection;
        connection = null;
        player = null;
        level = null;
        for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.handlers()) {
            listener.onPlayDisconnect(old, this);
        }
    }

    /** Handles what the server sent, then runs the end-of-tick listeners. */
    public void tick() {
        if (connection != null) {
            connection.handlePackets();
        }
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.handlers()) {
            listener.onEndTick(this);
        }
    }
}
