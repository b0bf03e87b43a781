/*
 * Carries a full config snapshot plus the editable flag: the config goes first through
 * BelraVikConfigData.CODEC, then one boolean. Java evaluates constructor arguments left to right,
 * so the reader decodes the config before the flag, matching the writer.
 */
package belravik.network;

import belravik.BelraVik;
import belravik.config.BelraVikConfigData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerConfigSyncPayload(BelraVikConfigData config, boolean editable) implements CustomPacketPayload {
    public static final Type<ServerConfigSyncPayload> TYPE = new Type<>(BelraVik.id("server_config_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigSyncPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                BelraVikConfigData.CODEC.encode(buf, payload.config());
                buf.writeBoolean(payload.editable());
            },
            buf -> new ServerConfigSyncPayload(BelraVikConfigData.CODEC.decode(buf), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
