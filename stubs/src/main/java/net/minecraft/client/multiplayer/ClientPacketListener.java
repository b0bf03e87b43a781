// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

/** The client's end of the connection: what the server sent waits here until the next client tick. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Deque<Runnable> inbound = new ArrayDeque<>();
    private ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ServerGamePacketListenerImpl server() {
        return server;
    }

    public void setServer(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    public void enqueue(Runnable task) {
        inbound.add(task);
    }

    public void handlePackets() {
        Runnable task;
        while ((task = inbound.poll()) != null) {
            task.run();
        }
    }

    public void handleSetMotion(Vec3 motion) {
        if (minecraft.player != null) {
            minecraft.player.setDeltaMovement(motion);
        }
    }

    /** The server moves the player; its client takes over position, motion and the rest each tick. */
    public void enqueuePlayerState(ServerPlayer player) {
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        Vec3 motion = player.getDeltaMovement();
        boolean noGravity = player.isNoGravity();
        boolean horizontalCollision = player.horizontalCollision;
        float health = player.getHealth();
        long gameTime = player.level().getGameTime();
        enqueue(() -> {
            LocalPlayer local = minecraft.player;
            if (local != null) {
                local.setPos(x, y, z);
                local.setDeltaMovement(motion);
                local.setNoGravity(noGravity);
                local.horizontalCollision = horizontalCollision;
                local.setHealth(health);
                local.setGameMode(player.getGameMode());
            }
            if (minecraft.level != null) {
                minecraft.level.setGameTime(gameTime);
            }
        });
    }
}
