/*
 * Reports whether Blossom Hurricane is active, together with a locked hotbar slot, as a boolean
 * followed by an int.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BlossomHurricaneStatePayload(boolean active, int lockedHotbarSlot) implements CustomPacketPayload {
    public static final Type<BlossomHurricaneStatePayload> TYPE = new Type<>(BelraVik.id("blossom_hurricane_state"));
    /**
     * The reader takes fields in the writer's order. writeInt is fixed at four bytes, so any slot
     * value, negative included, round-trips unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlossomHurricaneStatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.active());
                buf.writeInt(payload.lockedHotbarSlot());
            },
            buf -> new BlossomHurricaneStatePayload(buf.readBoolean(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
