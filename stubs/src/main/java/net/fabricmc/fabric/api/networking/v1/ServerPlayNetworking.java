// Stand-in for Fabric API (not available here): events, key mappings and networking. See README.md.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** True when the player has a client that registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && player.connection.client() != null
                && PayloadTypeRegistry.clientboundPlay().has(type) && ClientPlayNetworking.hasReceiver(type);
    }

    /** Encodes the payload now; the client decodes and handles it on its next tick. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = PayloadTypeRegistry.clientboundPlay().encode(payload);
        ClientPacketListener client = player.connection.client();
        if (client != null) {
            client.enqueue(() -> ClientPlayNetworking.receive(payload.type(), buf));
        }
    }

    /** Decodes a payload that arrived from the player's client and hands it to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, CustomPacketPayload.Type<T> type,
                                                               RegistryFriendlyByteBuf buf) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(type);
        if (handler != null) {
            T payload = PayloadTypeRegistry.serverboundPlay().decode(type, buf);
            handler.receive(payload, new Context() {
                @Override
                public MinecraftServer server() {
                    return player.getServer();
                }

                @Override
                public ServerPlayer player() {
                    return player;
                }
            });
        }
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
