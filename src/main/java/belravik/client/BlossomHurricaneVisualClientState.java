/*
 * Keeps the last hurricane visual sent for each owner, for the renderer to read. Each update
 * replaces the owner's entry and keeps the old radius, so the radius can be blended between
 * updates within a frame.
 */
package belravik.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import belravik.network.BlossomHurricaneVisualPayload;

import net.minecraft.world.phys.Vec3;

public final class BlossomHurricaneVisualClientState {
    /**
     * Keyed by owner UUID, so each owner has at most one visual.
     */
    private static final Map<UUID, VisualState> VISUALS = new HashMap<>();

    private BlossomHurricaneVisualClientState() {
    }

    public static void accept(BlossomHurricaneVisualPayload payload) {
        // A payload marked not visible removes the owner's visual instead of storing it.
        if (!payload.visible()) {
            VISUALS.remove(payload.ownerId());
            return;
        }

        VisualState previous = VISUALS.get(payload.ownerId());
        // On an owner's first payload, the previous radius equals the new one, so there is no
        // growth to blend in.
        double previousRadius = previous == null ? payload.radius() : previous.radius;
        VISUALS.put(payload.ownerId(), new VisualState(
                payload.ownerId(),
                new Vec3(payload.centerX(), payload.centerY(), payload.centerZ()),
                previousRadius,
                payload.radius(),
                payload.visibility(),
                payload.ageTicks()
        ));
    }

    /**
     * Returns a copy, so callers can iterate while accept() or clear() change the map.
     */
    public static Collection<VisualState> snapshots() {
        return new ArrayList<>(VISUALS.values());
    }

    public static void clear() {
        VISUALS.clear();
    }

    public static final class VisualState {
        private final UUID ownerId;
        private final Vec3 center;
        private final double previousRadius;
        private final double radius;
        private final double visibility;
        private final int ageTicks;

        private VisualState(UUID ownerId, Vec3 center, double previousRadius, double radius, double visibility, int ageTicks) {
            this.ownerId = ownerId;
            this.center = center;
            this.previousRadius = previousRadius;
            this.radius = radius;
            this.visibility = visibility;
            this.ageTicks = ageTicks;
        }

        public UUID ownerId() {
            return ownerId;
        }

        public Vec3 center() {
            return center;
        }

        /**
         * partialTick is clamped to 0..1 and used for linear blending; for example, a previous
         * radius of 2, a radius of 4 and a partialTick of 0.5 give 3.
         */
        public double radius(float partialTick) {
            double t = Math.max(0.0, Math.min(1.0, partialTick));
            return previousRadius + (radius - previousRadius) * t;
        }

        public double visibility() {
            return visibility;
        }

        public int ageTicks() {
            return ageTicks;
        }
    }
}
