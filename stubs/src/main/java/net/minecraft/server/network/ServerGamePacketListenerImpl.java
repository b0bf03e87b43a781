// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection; a player without a client has none on the other end. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final ClientPacketListener client;
    private final Deque<Runnable> inbound = new ArrayDeque<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    public ClientPacketListener client() {
        return client;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (client != null) {
            client.enqueue(() -> ((Packet<ClientPacketListener>) packet).handle(client));
        }
    }

    /** Queues work that arrived from the client; it runs at the start of the next server tick. */
    public void enqueue(Runnable task) {
        inbound.add(task);
    }

    public void handlePackets() {
        Runnable task;
        while ((task = inbound.poll()) != null) {
            task.run();
        }
    }
}
