/*
 * Describes the Blossom Hurricane visual for one owner: center, radius, visibility and age in
 * ticks, or that it is hidden. When visible is false only the UUID and the flag are written, and
 * the reader fills every other field with zero. So a hidden payload's numbers never cross the
 * wire, and remove builds exactly that hidden form.
 */
package belravik.network;

import java.util.UUID;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BlossomHurricaneVisualPayload(
        UUID ownerId,
        boolean visible,
        double centerX,
        double centerY,
        double centerZ,
        double radius,
        double visibility,
        int ageTicks
) implements CustomPacketPayload {
    public static final Type<BlossomHurricaneVisualPayload> TYPE = new Type<>(BelraVik.id("blossom_hurricane_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlossomHurricaneVisualPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.ownerId());
                buf.writeBoolean(payload.visible());
                // A visible payload adds five eight-byte doubles and a VarInt age. An age of 0 to
                // 127 ticks takes one byte, so such a payload is 16 + 1 + 40 + 1 = 58 bytes.
                if (payload.visible()) {
                    buf.writeDouble(payload.centerX());
                    buf.writeDouble(payload.centerY());
                    buf.writeDouble(payload.centerZ());
                    buf.writeDouble(payload.radius());
                    buf.writeDouble(payload.visibility());
                    buf.writeVarInt(payload.ageTicks());
                }
            },
            buf -> {
                UUID ownerId = buf.readUUID();
                boolean visible = buf.readBoolean();
                // Must mirror the writer: the doubles and the VarInt are read only when the flag
                // was true, or the reader would consume bytes beyond this payload.
                if (!visible) {
                    return new BlossomHurricaneVisualPayload(ownerId, false, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0);
                }
                return new BlossomHurricaneVisualPayload(
                        ownerId,
                        true,
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readVarInt()
                );
            }
    );

    /**
     * Builds the same zeroed form the reader produces for a hidden payload, so a sent remove and
     * its decoded copy are equal records.
     */
    public static BlossomHurricaneVisualPayload remove(UUID ownerId) {
        return new BlossomHurricaneVisualPayload(ownerId, false, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
