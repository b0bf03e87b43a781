/*
 * Carries a Deadly Gale direction as three doubles, written and read in x, y, z order. Nothing
 * here normalizes or checks the vector, so whatever values were encoded, a zero vector included,
 * decode unchanged.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DeadlyGalePayload(double directionX, double directionY, double directionZ) implements CustomPacketPayload {
    public static final Type<DeadlyGalePayload> TYPE = new Type<>(BelraVik.id("deadly_gale"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DeadlyGalePayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeDouble(payload.directionX());
                buf.writeDouble(payload.directionY());
                buf.writeDouble(payload.directionZ());
            },
            buf -> new DeadlyGalePayload(buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
