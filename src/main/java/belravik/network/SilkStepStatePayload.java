/*
 * Reports a Silk Step charge count as one fixed four-byte int. writeInt and readInt keep every int
 * value, so a zero or negative count decodes exactly as it was encoded.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SilkStepStatePayload(int charges) implements CustomPacketPayload {
    public static final Type<SilkStepStatePayload> TYPE = new Type<>(BelraVik.id("silk_step_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SilkStepStatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeInt(payload.charges()),
            buf -> new SilkStepStatePayload(buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
