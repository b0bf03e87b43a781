/*
 * Holds the hurricane active flag and locked hotbar slot last sent by the server, which the client
 * tick uses to freeze the player and block other abilities.
 */
package belravik.client;

import belravik.network.BlossomHurricaneStatePayload;

public final class BlossomHurricaneClientState {
    private static boolean active;
    /**
     * -1 means no locked slot; the client only forces a slot when this is 0 or more.
     */
    private static int lockedHotbarSlot = -1;

    private BlossomHurricaneClientState() {
    }

    public static void accept(BlossomHurricaneStatePayload payload) {
        active = payload.active();
        lockedHotbarSlot = payload.lockedHotbarSlot();
    }

    public static boolean isActive() {
        return active;
    }

    public static int lockedHotbarSlot() {
        return lockedHotbarSlot;
    }

    public static void clear() {
        active = false;
        lockedHotbarSlot = -1;
    }
}
