/*
 * Carries one held flag for Blossom Hurricane, encoded as a single boolean byte under a packet id
 * built by BelraVik.id.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BlossomHurricanePayload(boolean held) implements CustomPacketPayload {
    public static final Type<BlossomHurricanePayload> TYPE = new Type<>(BelraVik.id("blossom_hurricane"));
    /**
     * Writer and reader each handle exactly one boolean; they must stay symmetric.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlossomHurricanePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBoolean(payload.held()),
            buf -> new BlossomHurricanePayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
