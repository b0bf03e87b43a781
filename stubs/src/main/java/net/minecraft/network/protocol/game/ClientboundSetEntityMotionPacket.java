// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Tells the client an entity's motion; the client applies it to its own player. */
public class ClientboundSetEntityMotionPacket implements Packet<ClientPacketListener> {
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.motion = entity.getDeltaMovement();
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSetMotion(motion);
    }
}
