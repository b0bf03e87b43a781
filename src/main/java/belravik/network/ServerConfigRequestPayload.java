/*
 * An empty request for the server config. The unit codec writes no bytes and decodes to the shared
 * INSTANCE, so only the packet type identifies the request.
 */
package belravik.network;

import belravik.BelraVik;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerConfigRequestPayload() implements CustomPacketPayload {
    public static final ServerConfigRequestPayload INSTANCE = new ServerConfigRequestPayload();
    public static final Type<ServerConfigRequestPayload> TYPE = new Type<>(BelraVik.id("server_config_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigRequestPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
