/*
 * Caches the server's config and edit permission on the client. accept stores what a sync payload
 * carries, clear resets to having no config, request asks the server for a sync, and save sends an
 * edited copy back. hasServerConfig is true once a sync has arrived and stays so until the next
 * clear.
 */
package belravik.client.config;

import belravik.config.BelraVikConfigData;
import belravik.network.ServerConfigRequestPayload;
import belravik.network.ServerConfigSyncPayload;
import belravik.network.ServerConfigUpdatePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ServerConfigClientState {
    private static BelraVikConfigData config = null;
    private static boolean editable = false;

    private ServerConfigClientState() {
    }

    public static boolean hasServerConfig() {
        return config != null;
    }

    public static BelraVikConfigData getConfig() {
        return config;
    }

    public static boolean isEditable() {
        return editable;
    }

    public static void accept(ServerConfigSyncPayload payload) {
        config = payload.config();
        editable = payload.editable();
    }

    public static void clear() {
        config = null;
        editable = false;
    }

    public static void request() {
        if (ClientPlayNetworking.canSend(ServerConfigRequestPayload.TYPE)) {
            ClientPlayNetworking.send(ServerConfigRequestPayload.INSTANCE);
        }
    }

    public static void save(BelraVikConfigData updated) {
        // Sends nothing unless the last sync granted editing and the update channel can be sent
        // on. The cached config is not changed here, so it only updates when a new sync arrives.
        if (editable && ClientPlayNetworking.canSend(ServerConfigUpdatePayload.TYPE)) {
            ClientPlayNetworking.send(new ServerConfigUpdatePayload(updated));
        }
    }
}
