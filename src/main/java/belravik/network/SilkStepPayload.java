/*
 * Carries a horizontal Silk Step direction as x and z doubles, with no y component, written and
 * read in that order. Values pass through as sent; nothing here normalizes them or treats a zero
 * vector specially.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SilkStepPayload(double directionX, double directionZ) implements CustomPacketPayload {
    public static final Type<SilkStepPayload> TYPE = new Type<>(BelraVik.id("silk_step"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SilkStepPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeDouble(payload.directionX());
                buf.writeDouble(payload.directionZ());
            },
            buf -> new SilkStepPayload(buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
