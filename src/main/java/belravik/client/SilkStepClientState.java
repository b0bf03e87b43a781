/*
 * Tracks the client's view of Silk Step charges, set from server payloads and lowered by one for
 * each predicted dash.
 */
package belravik.client;

import belravik.network.SilkStepStatePayload;
import belravik.special.SilkStepManager;

public final class SilkStepClientState {
    /**
     * Starts at the max charge count read when this class first loads.
     */
    private static int charges = SilkStepManager.maxCharges();

    private SilkStepClientState() {
    }

    public static int charges() {
        return charges;
    }

    public static void accept(SilkStepStatePayload payload) {
        // Server values are clamped to between 0 and the current max charges.
        charges = Math.max(0, Math.min(SilkStepManager.maxCharges(), payload.charges()));
    }

    public static void consumePredictedCharge() {
        charges = Math.max(0, charges - 1);
    }

    public static void clear() {
        charges = SilkStepManager.maxCharges();
    }
}
