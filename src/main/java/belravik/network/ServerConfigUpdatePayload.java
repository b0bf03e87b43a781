/*
 * Wraps one BelraVikConfigData under the server_config_update packet type. Encoding and decoding
 * delegate straight to the config's own codec, so any change to that codec changes this packet's
 * bytes too, unlike the sync payload, which appends a boolean.
 */
package belravik.network;

import belravik.BelraVik;
import belravik.config.BelraVikConfigData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A full config with no edit flag. Its wire format is entirely that of
 * BelraVikConfigData.CODEC.
 */
public record ServerConfigUpdatePayload(BelraVikConfigData config) implements CustomPacketPayload {
    public static final Type<ServerConfigUpdatePayload> TYPE = new Type<>(BelraVik.id("server_config_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigUpdatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> BelraVikConfigData.CODEC.encode(buf, payload.config()),
            buf -> new ServerConfigUpdatePayload(BelraVikConfigData.CODEC.decode(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
