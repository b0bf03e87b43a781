/*
 * Signals a detonation with no data: the unit codec writes no bytes and decodes every packet as
 * the shared INSTANCE.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DetonatePayload() implements CustomPacketPayload {
    /**
     * The record has no components, so every DetonatePayload equals INSTANCE and passes the unit
     * codec's equality check on encode.
     */
    public static final DetonatePayload INSTANCE = new DetonatePayload();
    public static final Type<DetonatePayload> TYPE = new Type<>(BelraVik.id("detonate"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DetonatePayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
