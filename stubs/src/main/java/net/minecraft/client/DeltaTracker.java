// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
