/*
 * Runs a held-down ability on the server: a player with a full stack of Windswept stacks hovers in
 * place while a growing cylinder around them pulls in nearby mobs and players and spins them on
 * wandering orbits. setHeld starts or ends a channel, and the tick handler drives each channel in
 * a fixed order: validate the owner, pin them in place, grow the radius, capture new entities,
 * move captured ones, then draw effects. Three static collections hold all shared state: ACTIVE
 * maps owner to channel, CAPTURED_BY maps each captured entity back to its owner, and FADING keeps
 * ended hurricanes drawing fading effects. Every way a channel ends goes through the same release
 * path, which restores each captured entity's physics flags, pushes it out of any block it
 * overlaps and hands it its last orbit step as momentum.
 */
package belravik.special;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import belravik.config.BelraVikConfig;
import belravik.item.ModItems;
import belravik.network.BlossomHurricaneStatePayload;
import belravik.network.BlossomHurricaneVisualPayload;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side hurricane ability for the Last Blossom.
 * Entities are captured by UUID in at most one hurricane at a time.
 */
public final class BlossomHurricaneManager {
    /**
     * Largest distance in blocks the owner may drift from the anchor in one tick before
     * validateOwner treats the move as a teleport and ends the channel.
     */
    private static final double OWNER_POSITION_TOLERANCE = 0.75;
    /**
     * Square of the tolerance, so it can be compared with distanceToSqr without a square root.
     */
    private static final double OWNER_POSITION_TOLERANCE_SQR = OWNER_POSITION_TOLERANCE * OWNER_POSITION_TOLERANCE;
    /**
     * Drift below this squared distance (0.001 blocks) is ignored, so anchorOwner only teleports
     * the owner when they have actually moved.
     */
    private static final double OWNER_REANCHOR_EPSILON_SQR = 1.0e-6;
    /**
     * Number of ticks over which a newly captured entity's per-tick pull toward its orbit point
     * ramps from its starting share up to its full share.
     */
    private static final int ORBIT_BLEND_TICKS = 14;

    /**
     * Caps on particles per hurricane per tick, applied both before and after the configured
     * percentage is scaled in.
     */
    private static final int MAX_VISUAL_PARTICLES_PER_TICK = 90;
    private static final int MAX_GUST_PARTICLES_PER_TICK = 10;

    /**
     * Passed to finish, which only uses it to choose the closing sound's pitch.
     */
    private enum EndReason { RELEASED, TELEPORTED, WEAPON_LOST, DEATH, DISCONNECT, CONFIG_DISABLED }

    /**
     * Owner UUID to live channel; an entry exists exactly while that owner is channeling.
     */
    private static final Map<UUID, HurricaneState> ACTIVE = new HashMap<>();
    /**
     * Captured entity UUID to the owner UUID whose hurricane holds it; checked before every
     * capture so a second hurricane never takes an entity that is already held.
     */
    private static final Map<UUID, UUID> CAPTURED_BY = new HashMap<>();
    /**
     * Ended hurricanes that keep drawing effects at falling visibility until their fade time runs
     * out; they hold no entities.
     */
    private static final List<FadingHurricane> FADING = new ArrayList<>();

    private BlossomHurricaneManager() {
    }

    /**
     * Must be called once at startup; the tick handler does all per-tick work and the disconnect
     * handler covers the player leaving both as an owner and as a captured entity.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(BlossomHurricaneManager::tick);
        // The player's own channel is ended first, which releases everything it held, before the
        // player is checked as a captive of someone else's hurricane.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            end(handler.player, EndReason.DISCONNECT);
            // A captured player is let go while still in the world, before its data is saved
            // weightless.
            HurricaneState holder = ACTIVE.get(CAPTURED_BY.get(handler.player.getUUID()));
            CapturedEntity captured = holder == null ? null : holder.captured.remove(handler.player.getUUID());
            if (captured != null) releaseOne(holder, captured);
        });
    }

    /**
     * Pressing the input tries to start a channel and releasing it ends one; tryStart ignores
     * repeated presses while a channel is already running.
     */
    public static void setHeld(ServerPlayer player, boolean held) {
        if (held) tryStart(player);
        else end(player, EndReason.RELEASED);
    }

    public static boolean isChanneling(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    public static boolean isChanneling(UUID playerId) {
        return playerId != null && ACTIVE.containsKey(playerId);
    }

    /**
     * Gives -1 when the player is not channeling or channels from the off hand, so callers can
     * read -1 as no locked slot.
     */
    public static int lockedHotbarSlot(ServerPlayer player) {
        HurricaneState state = player == null ? null : ACTIVE.get(player.getUUID());
        return state == null ? -1 : state.lockedHotbarSlot;
    }

    /**
     * True only when the entity is held by this owner's live hurricane; an entity held by another
     * owner gives false.
     */
    public static boolean isCaptured(UUID ownerId, UUID entityId) {
        HurricaneState state = ownerId == null ? null : ACTIVE.get(ownerId);
        return state != null && entityId != null && state.captured.containsKey(entityId);
    }

    public static void onOwnerDeath(ServerPlayer player) {
        end(player, EndReason.DEATH);
    }

    /**
     * Ends every running channel when any one of the three toggles is off; validateOwner checks
     * the same three toggles each tick as a second path.
     */
    public static void onConfigChanged(MinecraftServer server) {
        if (!BelraVikConfig.get().enableBlossomHurricane
                || !BelraVikConfig.get().enableWindswept
                || !BelraVikConfig.get().enableGracefulDeath) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (isChanneling(player)) end(player, EndReason.CONFIG_DISABLED);
            }
        }
    }

    /**
     * Does nothing unless the player is alive, not a spectator, not already channeling, all three
     * toggles are on and the Windswept stacks have reached the configured maximum.
     */
    private static void tryStart(ServerPlayer player) {
        if (player == null
                || isChanneling(player)
                || player.isDeadOrDying()
                || player.isSpectator()
                || !BelraVikConfig.get().enableBlossomHurricane
                || !BelraVikConfig.get().enableWindswept
                || !BelraVikConfig.get().enableGracefulDeath) {
            return;
        }
        // For example, with a maximum of 5 a player at 4 stacks cannot start; the stacks are only
        // spent when the channel ends, in finish.
        int maxStacks = BelraVikConfig.get().windsweptMaxStacks;
        if (WindsweptManager.getStacks(player) < maxStacks) return;

        HeldWeapon held = selectWeapon(player);
        if (held == null) return;

        // The weapon's instance id is stored so validateOwner can end the channel if the player
        // swaps to a different copy of the same item.
        String weaponInstanceId = LegendaryOnslaughtApi.ensureInstanceId(held.stack);
        int selectedSlot = player.getInventory().getSelectedSlot();
        // Only a main-hand weapon locks the hotbar; an off-hand weapon records -1, which
        // anchorOwner and the client state payload read as no lock.
        int lockedSlot = held.hand == InteractionHand.MAIN_HAND ? selectedSlot : -1;
        Vec3 center = player.position();
        // The owner's current position becomes the fixed center for the whole channel, and their
        // gravity flag is saved here so finish can restore it.
        HurricaneState state = new HurricaneState(player.getUUID(), player.level(), center,
                held.hand, lockedSlot, weaponInstanceId, player.isNoGravity());
        ACTIVE.put(player.getUUID(), state);

        // Velocity is cleared and gravity turned off at once so the owner stops in midair on the
        // starting tick, before the first anchorOwner call.
        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.resetFallDistance();
        syncOwner(player, true, lockedSlot);
        player.level().playSound(null, center.x, center.y, center.z,
                SoundEvents.BREEZE_INHALE, SoundSource.PLAYERS, 1.1F, 0.85F);
    }

    /**
     * An owner missing from the player list has their hurricane released and faded without the
     * owner-side cleanup in finish, since there is no player object left to restore.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, HurricaneState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, HurricaneState> entry = iterator.next();
            HurricaneState state = entry.getValue();
            ServerPlayer owner = server.getPlayerList().getPlayer(state.ownerId);
            if (owner == null) {
                releaseCaptured(state);
                addFade(state);
                iterator.remove();
                continue;
            }

            // Validation runs before anchoring, so a move larger than the tolerance ends the
            // channel rather than being snapped back to the center.
            EndReason invalid = validateOwner(owner, state);
            if (invalid != null) {
                finish(owner, state, invalid);
                iterator.remove();
                continue;
            }

            // Growth runs before capture, so on the first tick the radius is already one expansion
            // step above zero and capture can begin.
            anchorOwner(owner, state);
            grow(state);
            captureNewEntities(owner, state);
            tickCaptured(owner, state);

            spawnVisuals(state.level, state.center, state.currentRadius, state.random, 1.0, state.ageTicks);
            playWind(state.level, state.center, state.currentRadius, 1.0, state.ageTicks);
            broadcastVisual(state.level, state.ownerId, state.center, state.currentRadius, 1.0, state.ageTicks);
            // ageTicks also sets the swirl angle and the 3-tick gust and 40-tick wind cadences in
            // the effect methods.
            state.ageTicks++;
        }
        // Fades advance after all active channels, so a hurricane ended this tick also draws its
        // first fading frame in this tick.
        tickFades();
    }

    /**
     * Returns null while the channel may continue; checks run in order, so a dead owner reports
     * DEATH even if other checks would also fail.
     */
    private static EndReason validateOwner(ServerPlayer owner, HurricaneState state) {
        if (owner.isDeadOrDying()) return EndReason.DEATH;
        if (!BelraVikConfig.get().enableBlossomHurricane
                || !BelraVikConfig.get().enableWindswept
                || !BelraVikConfig.get().enableGracefulDeath) return EndReason.CONFIG_DISABLED;
        if (owner.level() != state.level) return EndReason.TELEPORTED;
        // Any move beyond the tolerance counts as a teleport, whatever caused it.
        if (owner.position().distanceToSqr(state.center) > OWNER_POSITION_TOLERANCE_SQR) return EndReason.TELEPORTED;

        // Only the hand recorded at start is checked, so moving the weapon to the other hand ends
        // the channel.
        ItemStack weapon = state.hand == InteractionHand.MAIN_HAND
                ? owner.getMainHandItem()
                : owner.getOffhandItem();
        // The item must still be the configured item, still allowed to use abilities, and still
        // carry the instance id recorded at start.
        if (!weapon.is(ModItems.LAST_BLOSSOM)
                || !LegendaryOnslaughtApi.mayUseAbilities(weapon)
                || !state.weaponInstanceId.equals(LegendaryOnslaughtApi.ensureInstanceId(weapon))) {
            return EndReason.WEAPON_LOST;
        }
        return null;
    }

    /**
     * Keeps the owner pinned at the center: small drifts are teleported back each tick, and
     * gravity, velocity and fall distance are reset so the hover never builds up fall damage.
     */
    private static void anchorOwner(ServerPlayer owner, HurricaneState state) {
        if (owner.position().distanceToSqr(state.center) > OWNER_REANCHOR_EPSILON_SQR) {
            owner.teleportTo(state.center.x, state.center.y, state.center.z);
        }
        owner.setDeltaMovement(Vec3.ZERO);
        owner.setNoGravity(true);
        owner.resetFallDistance();
        // Forces the selected hotbar slot back to the locked one so a main-hand channel cannot be
        // kept going from another slot.
        if (state.lockedHotbarSlot >= 0 && owner.getInventory().getSelectedSlot() != state.lockedHotbarSlot) {
            owner.getInventory().setSelectedSlot(state.lockedHotbarSlot);
        }
    }

    /**
     * The radius only ever grows here; lowering the configured maximum caps targetRadius but
     * leaves currentRadius where it is until the channel ends.
     */
    private static void grow(HurricaneState state) {
        double maxRadius = BelraVikConfig.get().blossomHurricaneMaxRadiusBlocks;
        state.targetRadius = Math.min(state.targetRadius, maxRadius);
        // For example, an expansion speed of 10 blocks per second gives a 0.5-block step per tick
        // at 20 ticks per second.
        double step = BelraVikConfig.get().blossomHurricaneExpansionSpeedBlocksPerSecond / 20.0;
        if (state.currentRadius < state.targetRadius) {
            state.currentRadius = Math.min(state.targetRadius, state.currentRadius + step);
        }
    }

    /**
     * Finds living entities in the hurricane volume that no other hurricane holds, captures them,
     * and grows the target radius once for each entity captured for the first time.
     */
    private static void captureNewEntities(ServerPlayer owner, HurricaneState state) {
        double radius = state.currentRadius;
        if (radius <= 0.0D) return;
        // The search box runs from the configured distance below the center up to one radius above
        // it, clipped to the level's build height; isInsideVolume then trims it to a cylinder.
        AABB bounds = new AABB(
                state.center.x - radius,
                Math.max(state.level.getMinY(), state.center.y
                        - BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks),
                state.center.z - radius,
                state.center.x + radius,
                Math.min(state.level.getMaxY(), state.center.y + radius),
                state.center.z + radius);
        List<LivingEntity> candidates = state.level.getEntitiesOfClass(LivingEntity.class, bounds,
                entity -> canCapture(owner, state, entity) && isInsideVolume(state, entity));
        for (LivingEntity entity : candidates) {
            UUID id = entity.getUUID();
            // Entities already held by this hurricane are skipped so they are not given a fresh
            // orbit each tick.
            if (state.captured.containsKey(id)) continue;
            UUID existingOwner = CAPTURED_BY.get(id);
            if (existingOwner != null && !existingOwner.equals(state.ownerId)) continue;

            CapturedEntity captured = new CapturedEntity(entity, state);
            state.captured.put(id, captured);
            CAPTURED_BY.put(id, state.ownerId);
            GracefulDeathManager.markFromHurricane(owner, entity);

            // countedEntities keeps every entity ever captured, so one that is released and caught
            // again does not grow the radius twice; for example, base 8, 2 per entity and maximum
            // 20 give a target of 14 after three different captures.
            if (state.countedEntities.add(id)) {
                state.targetRadius = Math.min(
                        BelraVikConfig.get().blossomHurricaneMaxRadiusBlocks,
                        state.targetRadius + BelraVikConfig.get().blossomHurricaneRadiusPerEntityBlocks);
            }
            // A burst of petals scaled from 12 by the particle percentage marks each capture,
            // spread over the entity's box.
            int capturePetals = ParticleScaling.rounded(
                    12,
                    BelraVikConfig.get().blossomHurricaneParticlePercent);
            if (capturePetals > 0) {
                state.level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                        entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(),
                        capturePetals,
                        Math.max(0.15D, entity.getBbWidth() * 0.45D),
                        Math.max(0.20D, entity.getBbHeight() * 0.35D),
                        Math.max(0.15D, entity.getBbWidth() * 0.45D),
                        0.025D);
            }
        }
    }

    /**
     * Used both as the capture filter and as the per-tick test for keeping an entity; failing it
     * later makes tickCaptured release that entity.
     */
    private static boolean canCapture(ServerPlayer owner, HurricaneState state, LivingEntity entity) {
        if (entity == owner || entity.isRemoved() || entity.isDeadOrDying() || entity.level() != state.level) {
            return false;
        }
        // Only mobs and players qualify; other living entities such as armor stands are never
        // captured.
        if (!(entity instanceof Mob) && !(entity instanceof Player)) return false;
        if (entity instanceof EnderDragon) return false;
        // Tamed animals, creative or spectator players, and the ender dragon are excluded before
        // the API check in mayAffect.
        if (entity instanceof TamableAnimal tamable && tamable.isTame()) return false;
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        // An entity held by another owner is refused here, and captureNewEntities checks the same
        // map again before storing it.
        UUID captureOwner = CAPTURED_BY.get(entity.getUUID());
        if (captureOwner != null && !captureOwner.equals(state.ownerId)) return false;
        return LegendaryOnslaughtApi.mayAffect(owner, entity);
    }

    /**
     * Tests whether the entity's box touches the cylinder: vertically between the floor below the
     * center and one radius above it, and horizontally within the radius.
     */
    private static boolean isInsideVolume(HurricaneState state, LivingEntity entity) {
        double radius = state.currentRadius;
        AABB box = entity.getBoundingBox();
        double floorY = state.center.y
                - BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks;
        if (box.maxY < floorY || box.minY > state.center.y + radius) return false;
        // The entity's feet must also be no more than 0.1 blocks below the floor, so an entity
        // standing below the floor whose box only reaches up into the volume is left out.
        if (entity.getY() + 0.1D < floorY) return false;
        // dx and dz give the horizontal distance from the center to the nearest point of the box,
        // zero on an axis where the center lies within the box's extent.
        double dx = 0.0;
        if (state.center.x < box.minX) dx = box.minX - state.center.x;
        else if (state.center.x > box.maxX) dx = state.center.x - box.maxX;
        double dz = 0.0;
        if (state.center.z < box.minZ) dz = box.minZ - state.center.z;
        else if (state.center.z > box.maxZ) dz = state.center.z - box.maxZ;
        // For example, with the center at x 0, a box from x 3 to 3.6 and the center inside the
        // box's z extent, dx is 3 and dz is 0, so the entity is inside when the radius is at least
        // 3.
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * The entity is released and removed through the iterator, so the captured map stays valid
     * while it is walked.
     */
    private static void tickCaptured(ServerPlayer owner, HurricaneState state) {
        Iterator<Map.Entry<UUID, CapturedEntity>> iterator = state.captured.entrySet().iterator();
        while (iterator.hasNext()) {
            CapturedEntity captured = iterator.next().getValue();
            LivingEntity entity = captured.entity;
            if (!canCapture(owner, state, entity)) {
                releaseOne(state, captured);
                iterator.remove();
                continue;
            }
            captured.tick(state);
            // Refreshes the entity's mark in GracefulDeathManager each tick it stays held.
            GracefulDeathManager.keepHurricaneMarkFrozen(owner.getUUID(), entity.getUUID());
        }
    }

    /**
     * Clearing after the loop leaves the map empty, so a second call does nothing.
     */
    private static void releaseCaptured(HurricaneState state) {
        for (CapturedEntity captured : state.captured.values()) releaseOne(state, captured);
        state.captured.clear();
    }

    /**
     * Restores one entity to normal physics and launches it with its last orbit step scaled by the
     * configured multiplier; callers remove it from the captured map themselves.
     */
    private static void releaseOne(HurricaneState state, CapturedEntity captured) {
        LivingEntity entity = captured.entity;
        UUID entityId = entity.getUUID();
        GracefulDeathManager.releaseHurricaneFreeze(state.ownerId, entityId);
        // The two-argument remove only clears the entry if it still points to this owner, so it
        // never clears another hurricane's hold.
        CAPTURED_BY.remove(entityId, state.ownerId);
        // Entities that died or were removed only lose their mappings; their flags, position and
        // velocity are left alone.
        if (entity.isRemoved() || entity.isDeadOrDying()) return;
        // The last step is checked for NaN and infinity before scaling, and becomes zero if it is
        // not finite.
        Vec3 momentum = finiteOrZero(captured.releaseVelocity)
                .scale(BelraVikConfig.get().blossomHurricaneReleaseMomentumMultiplier);
        entity.noPhysics = captured.wasNoPhysics;
        entity.setNoGravity(captured.wasNoGravity);

        // Repositioning is only tried in the hurricane's own level; an entity that changed level
        // just gets its flags and velocity back.
        if (entity.level() == state.level) {
            Vec3 safe = findSafeReleasePosition(state.level, entity, momentum, state.center);
            // The entity is only moved when the found spot is more than 0.0001 blocks from where
            // it is.
            if (safe != null && safe.distanceToSqr(entity.position()) > 1.0e-8D) {
                moveEntity(entity, safe);
            }
        }

        entity.resetFallDistance();
        entity.setDeltaMovement(momentum);
    }

    /**
     * Finds a nearby spot where the entity's box fits and reaching it crosses no arena boundary;
     * if no spot passes, gives back the current position.
     */
    private static Vec3 findSafeReleasePosition(ServerLevel level, LivingEntity entity,
                                                Vec3 momentum, Vec3 center) {
        Vec3 current = entity.position();
        if (isCollisionFree(level, entity, current)) return current;

        // Directions are tried in priority order: along the launch, against it, away from the
        // center, toward it, then the four axes; zero-length launch or outward vectors are left
        // out.
        List<Vec3> directions = new ArrayList<>();
        Vec3 travel = new Vec3(momentum.x, 0.0D, momentum.z);
        if (travel.lengthSqr() > 1.0e-6D) {
            directions.add(travel.normalize());
            directions.add(travel.normalize().scale(-1.0D));
        }
        Vec3 outward = new Vec3(current.x - center.x, 0.0D, current.z - center.z);
        if (outward.lengthSqr() > 1.0e-6D) {
            directions.add(outward.normalize());
            directions.add(outward.normalize().scale(-1.0D));
        }
        directions.add(new Vec3(1.0D, 0.0D, 0.0D));
        directions.add(new Vec3(-1.0D, 0.0D, 0.0D));
        directions.add(new Vec3(0.0D, 0.0D, 1.0D));
        directions.add(new Vec3(0.0D, 0.0D, -1.0D));

        // At each distance and direction, heights are tried nearest first, alternating up and
        // down, up to 8 blocks.
        double[] verticalOffsets = {0.0D, 1.0D, -1.0D, 2.0D, -2.0D, 4.0D, -4.0D, 8.0D, -8.0D};
        // Distances grow in half-block steps up to 24, so the nearest fitting spot in the list
        // order wins; up to 48 distances times 8 directions times 9 heights are tested.
        for (double distance = 0.5D; distance <= 24.0D; distance += 0.5D) {
            for (Vec3 direction : directions) {
                for (double yOffset : verticalOffsets) {
                    Vec3 candidate = current.add(
                            direction.x * distance,
                            yOffset,
                            direction.z * distance);
                    if (isSafeReleaseCandidate(level, entity, current, candidate)) return candidate;
                }
            }
        }
        // As a last pass only straight up is tried, in half-block steps up to 48 blocks.
        for (double yOffset = 0.5D; yOffset <= 48.0D; yOffset += 0.5D) {
            Vec3 candidate = current.add(0.0D, yOffset, 0.0D);
            if (isSafeReleaseCandidate(level, entity, current, candidate)) return candidate;
        }
        return current;
    }

    /**
     * A spot passes only if the box fits there and the straight path from the current position
     * crosses no arena boundary reported by the API.
     */
    private static boolean isSafeReleaseCandidate(ServerLevel level, LivingEntity entity,
                                                  Vec3 current, Vec3 candidate) {
        if (!isCollisionFree(level, entity, candidate)) return false;
        return LegendaryOnslaughtApi.findArenaBoundaryCrossing(level, current, candidate) == null;
    }

    /**
     * Rejects spots below the level's minimum height or where the box top would reach the maximum,
     * then tests the bounding box shifted by the offset for block and entity collisions.
     */
    private static boolean isCollisionFree(ServerLevel level, LivingEntity entity, Vec3 candidate) {
        if (candidate.y < level.getMinY()
                || candidate.y + entity.getBbHeight() >= level.getMaxY()) {
            return false;
        }
        Vec3 movement = candidate.subtract(entity.position());
        return level.noCollision(entity, entity.getBoundingBox().move(movement.x, movement.y, movement.z));
    }

    /**
     * Players are moved with teleportTo so their own client follows the position change; other
     * entities have their position set directly.
     */
    private static void moveEntity(LivingEntity entity, Vec3 position) {
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(position.x, position.y, position.z);
        } else {
            entity.setPos(position.x, position.y, position.z);
        }
    }

    /**
     * Ending a player who is not channeling does nothing, so calls from release, death, disconnect
     * and config changes may repeat.
     */
    private static void end(ServerPlayer player, EndReason reason) {
        if (player == null) return;
        HurricaneState state = ACTIVE.remove(player.getUUID());
        if (state != null) finish(player, state, reason);
    }

    /**
     * The caller must already have removed the state from ACTIVE; tick does this through its
     * iterator and end through Map.remove.
     */
    private static void finish(ServerPlayer owner, HurricaneState state, EndReason reason) {
        // Captured entities are released before the fade is added, so the fading hurricane never
        // holds anyone.
        releaseCaptured(state);
        addFade(state);
        owner.setNoGravity(state.ownerWasNoGravity);
        owner.setDeltaMovement(Vec3.ZERO);
        owner.resetFallDistance();
        // All Windswept stacks are spent however the channel ended, so another channel needs the
        // stacks built up again.
        WindsweptManager.consumeAll(owner);
        syncOwner(owner, false, state.lockedHotbarSlot);
        // The closing sound is pitched higher when the player let go on their own and lower for
        // every other reason.
        state.level.playSound(null, state.center.x, state.center.y, state.center.z,
                SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS,
                0.9F, reason == EndReason.RELEASED ? 1.05F : 0.85F);
    }

    /**
     * With no fade time configured, or a hurricane that never grew, clients are told at once to
     * drop the visual instead of fading it.
     */
    private static void addFade(HurricaneState state) {
        int fadeTicks = BelraVikConfig.blossomHurricaneFadeTicks();
        if (fadeTicks <= 0 || state.currentRadius <= 0.0D) {
            broadcastVisualRemoval(state.level, state.ownerId);
            return;
        }
        FADING.add(new FadingHurricane(state.ownerId, state.level, state.center,
                state.currentRadius, fadeTicks, state.ageTicks, RandomSource.create()));
    }

    /**
     * Each fade advances one tick per server tick and tells clients to remove it once visibility
     * reaches zero.
     */
    private static void tickFades() {
        Iterator<FadingHurricane> iterator = FADING.iterator();
        while (iterator.hasNext()) {
            FadingHurricane fade = iterator.next();
            // Visibility falls linearly; with a 20-tick fade it is 0.75 at age 5 and 0 at age 20,
            // when the fade is removed.
            double visibility = 1.0D - fade.ageTicks / (double) fade.durationTicks;
            if (visibility <= 0.0D) {
                broadcastVisualRemoval(fade.level, fade.ownerId);
                iterator.remove();
                continue;
            }
            // The fade continues the age count of the hurricane it came from, so the swirl angle
            // and effect cadence carry on without a jump.
            int visualAgeTicks = fade.startAgeTicks + fade.ageTicks;
            spawnVisuals(fade.level, fade.center, fade.radius, fade.random, visibility, visualAgeTicks);
            playWind(fade.level, fade.center, fade.radius, visibility, visualAgeTicks);
            broadcastVisual(fade.level, fade.ownerId, fade.center, fade.radius,
                    visibility, visualAgeTicks);
            fade.ageTicks++;
        }
    }

    /**
     * Draws one tick of petals on a cone that widens with height plus periodic gusts, both scaled
     * by the configured particle percentage and the visibility.
     */
    private static void spawnVisuals(ServerLevel level, Vec3 center, double radius,
                                     RandomSource random, double visibility,
                                     int ageTicks) {
        double particlePercent = BelraVikConfig.get().blossomHurricaneParticlePercent;
        if (particlePercent <= 0.0
                || radius <= 0.05D
                || visibility <= 0.0D) {
            return;
        }

        // Petal count grows with radius; a 10-block radius gives 6 + 8 = 14 before the percentage
        // and visibility are applied, and the result is capped at 90 again afterward.
        int basePetals = Math.min(MAX_VISUAL_PARTICLES_PER_TICK,
                6 + (int) Math.ceil(radius * 0.75D));
        int petals = Math.min(MAX_VISUAL_PARTICLES_PER_TICK,
                ParticleScaling.rounded(basePetals, particlePercent * visibility));
        for (int index = 0; index < petals; index++) {
            double heightFraction = random.nextDouble();
            double verticalSpan = radius
                    + BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks;
            double y = center.y
                    - BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks
                    + heightFraction * verticalSpan;
            // Band radius rises from 12% of the radius at the floor to the full radius at the top,
            // then is jittered down by up to 18%.
            double bandRadius = radius * (0.12D + 0.88D * heightFraction);
            bandRadius *= 0.82D + random.nextDouble() * 0.18D;
            // Adding ageTicks times 0.12 radians turns the whole swirl a bit each tick, so petals
            // rotate even though each angle is random.
            double angle = random.nextDouble() * Math.PI * 2.0D + ageTicks * 0.12D;
            double x = center.x + Math.cos(angle) * bandRadius;
            double z = center.z + Math.sin(angle) * bandRadius;
            double tangentialX = -Math.sin(angle);
            double tangentialZ = Math.cos(angle);
            // Petals move faster in wider hurricanes, with the radius share of speed capped at
            // 0.20.
            double speed = 0.065D + Math.min(0.20D, radius * 0.0018D);
            // Count 0 makes the offsets act as a direction, so petals drift along the swirl.
            level.sendParticles(
                    ParticleTypes.CHERRY_LEAVES,
                    x,
                    y,
                    z,
                    0,
                    tangentialX,
                    0.10D + random.nextDouble() * 0.15D,
                    tangentialZ,
                    speed);
        }

        // Gusts are only drawn every third tick of age; a 10-block radius gives 1 + 1 = 2 gusts
        // before scaling, with at most 10.
        if (ageTicks % 3 == 0) {
            int baseGusts = Math.min(MAX_GUST_PARTICLES_PER_TICK,
                    1 + (int) Math.ceil(radius / 15.0D));
            int gusts = Math.min(MAX_GUST_PARTICLES_PER_TICK,
                    ParticleScaling.rounded(baseGusts, particlePercent * visibility));
            for (int index = 0; index < gusts; index++) {
                // Each gust gets its own height band, index plus a random fraction over the count,
                // so gusts spread from bottom to top instead of clumping.
                double heightFraction = (index + random.nextDouble()) / Math.max(1.0D, gusts);
                double verticalSpan = radius
                        + BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks;
                double y = center.y
                        - BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks
                        + heightFraction * verticalSpan;
                // Gusts sit on a narrower cone than petals, reaching 78% of the radius at the top.
                double bandRadius = radius * (0.08D + 0.70D * heightFraction);
                double angle = random.nextDouble() * Math.PI * 2.0D + ageTicks * 0.09D;
                level.sendParticles(ParticleTypes.GUST,
                        center.x + Math.cos(angle) * bandRadius,
                        y,
                        center.z + Math.sin(angle) * bandRadius,
                        1,
                        Math.max(0.05D, bandRadius * 0.05D),
                        Math.max(0.05D, radius * 0.025D),
                        Math.max(0.05D, bandRadius * 0.05D),
                        0.0D);
            }
        }
    }

    /**
     * Plays the wind sound once every 40 ticks of age, louder and lower for bigger hurricanes, and
     * skips it once visibility has dropped to 0.05 or below.
     */
    private static void playWind(ServerLevel level, Vec3 center, double radius,
                                 double visibility, int ageTicks) {
        if (visibility <= 0.05D || ageTicks % 40 != 0) return;
        // For example, a 35-block radius at full visibility gives a volume of 0.55 + 1 = 1.55, and
        // volume before visibility is capped at 3.
        float volume = (float) (Math.min(3.0D, 0.55D + radius / 35.0D) * visibility);
        // For example, a 60-block radius gives a pitch of 1.02 - 0.2 = 0.82.
        float pitch = (float) Math.max(0.62D, 1.02D - Math.min(0.32D, radius / 300.0D));
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Sent every tick to each player in the hurricane's level whose client can receive the
     * payload, both for live hurricanes and for fades.
     */
    private static void broadcastVisual(ServerLevel level, UUID ownerId,
                                        Vec3 center, double radius, double visibility,
                                        int ageTicks) {
        BlossomHurricaneVisualPayload payload = new BlossomHurricaneVisualPayload(
                ownerId, true, center.x, center.y, center.z, radius, visibility, ageTicks);
        for (ServerPlayer viewer : level.players()) {
            if (ServerPlayNetworking.canSend(viewer, BlossomHurricaneVisualPayload.TYPE)) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * Sent to the same audience as broadcastVisual so each client drops the visual keyed by this
     * owner.
     */
    private static void broadcastVisualRemoval(ServerLevel level, UUID ownerId) {
        BlossomHurricaneVisualPayload payload = BlossomHurricaneVisualPayload.remove(ownerId);
        for (ServerPlayer viewer : level.players()) {
            if (ServerPlayNetworking.canSend(viewer, BlossomHurricaneVisualPayload.TYPE)) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * The main hand is checked first, so a player holding the item in both hands channels from the
     * main hand.
     */
    private static HeldWeapon selectWeapon(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        if (main.is(ModItems.LAST_BLOSSOM)
                && LegendaryOnslaughtApi.mayUseAbilities(main)) {
            return new HeldWeapon(main, InteractionHand.MAIN_HAND);
        }
        ItemStack off = player.getOffhandItem();
        if (off.is(ModItems.LAST_BLOSSOM)
                && LegendaryOnslaughtApi.mayUseAbilities(off)) {
            return new HeldWeapon(off, InteractionHand.OFF_HAND);
        }
        return null;
    }

    /**
     * Tells the owner's client whether a channel is running and which hotbar slot is locked, or -1
     * for none.
     */
    private static void syncOwner(ServerPlayer player, boolean active, int slot) {
        if (ServerPlayNetworking.canSend(player, BlossomHurricaneStatePayload.TYPE)) {
            ServerPlayNetworking.send(player, new BlossomHurricaneStatePayload(active, slot));
        }
    }

    /**
     * Null or any non-finite component becomes the zero vector, so bad values never reach velocity
     * or release momentum.
     */
    private static Vec3 finiteOrZero(Vec3 vector) {
        if (vector == null
                || !Double.isFinite(vector.x)
                || !Double.isFinite(vector.y)
                || !Double.isFinite(vector.z)) {
            return Vec3.ZERO;
        }
        return vector;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Per-channel data; the center, level, hand, slot and weapon id are fixed at start, while the
     * radii, age and captured set change every tick.
     */
    private static final class HurricaneState {
        private final UUID ownerId;
        private final ServerLevel level;
        private final Vec3 center;
        private final InteractionHand hand;
        private final int lockedHotbarSlot;
        private final String weaponInstanceId;
        private final boolean ownerWasNoGravity;
        /**
         * Entities held right now, keyed by UUID; this map and CAPTURED_BY are updated together on
         * capture and release.
         */
        private final Map<UUID, CapturedEntity> captured = new HashMap<>();
        /**
         * Every entity ever captured by this channel, kept after release, so each entity grows the
         * radius only once.
         */
        private final Set<UUID> countedEntities = new HashSet<>();
        private final RandomSource random = RandomSource.create();
        /**
         * currentRadius starts at zero and grow moves it toward targetRadius; the capture volume,
         * orbits and effects all use it.
         */
        private double currentRadius;
        /**
         * Starts at the base radius capped at the maximum and rises by the per-entity amount on
         * each first-time capture.
         */
        private double targetRadius;
        private int ageTicks;

        private HurricaneState(UUID ownerId, ServerLevel level, Vec3 center, InteractionHand hand,
                               int lockedHotbarSlot, String weaponInstanceId,
                               boolean ownerWasNoGravity) {
            this.ownerId = ownerId;
            this.level = level;
            this.center = center;
            this.hand = hand;
            this.lockedHotbarSlot = lockedHotbarSlot;
            this.weaponInstanceId = weaponInstanceId;
            this.ownerWasNoGravity = ownerWasNoGravity;
            this.targetRadius = Math.min(
                    BelraVikConfig.get().blossomHurricaneBaseRadiusBlocks,
                    BelraVikConfig.get().blossomHurricaneMaxRadiusBlocks);
        }
    }

    /**
     * Per-entity orbit: angle, orbit radius and height each wander toward random targets that are
     * picked again on their own timers, and tick blends the entity toward the resulting point.
     */
    private static final class CapturedEntity {
        private final LivingEntity entity;
        /**
         * The entity's physics and gravity flags before capture, restored by releaseOne.
         */
        private final boolean wasNoPhysics;
        private final boolean wasNoGravity;
        /**
         * Horizontal distance from the center at capture; radial wander stays centered on it, so
         * an entity caught near the edge keeps orbiting near the edge.
         */
        private final double captureRadius;
        private double orbitRadius;
        private double targetOrbitRadius;
        private double radialSpeedBlocksPerSecond;
        private int radialRetargetTicks;
        private double angle;
        private double angularSpeedDegreesPerSecond;
        private double targetAngularSpeedDegreesPerSecond;
        private int angularRetargetTicks;
        private double verticalOffset;
        private double targetVerticalOffset;
        private double verticalSpeedBlocksPerSecond;
        private int verticalRetargetTicks;
        private int blendTicks;
        /**
         * Last per-tick step, handed to the entity as momentum when it is let go.
         */
        private Vec3 releaseVelocity = Vec3.ZERO;

        /**
         * Starts the orbit where the entity is so capture does not make it jump, then turns off
         * its physics and gravity so only tick moves it.
         */
        private CapturedEntity(LivingEntity entity, HurricaneState state) {
            this.entity = entity;
            this.wasNoPhysics = entity.noPhysics;
            this.wasNoGravity = entity.isNoGravity();
            double dx = entity.getX() - state.center.x;
            double dz = entity.getZ() - state.center.z;
            this.captureRadius = Math.sqrt(dx * dx + dz * dz);
            this.orbitRadius = captureRadius;
            this.targetOrbitRadius = captureRadius;
            // An entity exactly at the center has no direction, so it gets a random starting
            // angle.
            this.angle = captureRadius < 1.0e-6D
                    ? state.random.nextDouble() * Math.PI * 2.0D
                    : Math.atan2(dz, dx);
            // Starting height is clamped between the floor below the center and the current radius
            // above it.
            this.verticalOffset = clamp(entity.getY() - state.center.y,
                    -BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks,
                    Math.max(0.0D, state.currentRadius));
            this.targetVerticalOffset = this.verticalOffset;
            chooseAngularTarget(state);
            this.angularSpeedDegreesPerSecond = targetAngularSpeedDegreesPerSecond;
            chooseRadialTarget(state);
            chooseVerticalTarget(state);
            entity.noPhysics = true;
            entity.setNoGravity(true);
            entity.resetFallDistance();
        }

        /**
         * Advances the angle, orbit radius and height by one tick, then moves the entity part of
         * the way toward the resulting point, stopping at arena boundaries.
         */
        private void tick(HurricaneState state) {
            angularRetargetTicks--;
            if (angularRetargetTicks <= 0) chooseAngularTarget(state);
            // Angular speed closes 7.5% of the gap to its target each tick, so speed changes are
            // smooth.
            angularSpeedDegreesPerSecond += (targetAngularSpeedDegreesPerSecond
                    - angularSpeedDegreesPerSecond) * 0.075D;
            // Degrees per second become radians per tick; for example, 90 degrees per second turns
            // the angle 4.5 degrees each tick.
            angle += Math.toRadians(angularSpeedDegreesPerSecond) / 20.0D;

            radialRetargetTicks--;
            // A new radial target is picked when its timer runs out or once the orbit is within
            // 0.08 blocks of the current target.
            if (radialRetargetTicks <= 0
                    || Math.abs(targetOrbitRadius - orbitRadius) < 0.08D) {
                chooseRadialTarget(state);
            }
            // Orbit radius stays between 0.35 blocks and 97% of the current radius, and is clamped
            // both before and after moving.
            double maxOrbitRadius = Math.max(0.35D, state.currentRadius * 0.97D);
            targetOrbitRadius = clamp(targetOrbitRadius, 0.35D, maxOrbitRadius);
            orbitRadius = moveToward(orbitRadius, targetOrbitRadius,
                    radialSpeedBlocksPerSecond / 20.0D);
            orbitRadius = clamp(orbitRadius, 0.35D, maxOrbitRadius);

            verticalRetargetTicks--;
            if (verticalRetargetTicks <= 0
                    || Math.abs(targetVerticalOffset - verticalOffset) < 0.08D) {
                chooseVerticalTarget(state);
            }
            // Height is limited above by the configured share of the current radius and below by
            // the floor distance under the center.
            double maxVertical = Math.max(0.0D,
                    state.currentRadius * BelraVikConfig.get()
                            .blossomHurricaneVerticalWanderIntensityPercent / 100.0D);
            targetVerticalOffset = clamp(targetVerticalOffset,
                    -BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks,
                    maxVertical);
            verticalOffset = moveToward(verticalOffset, targetVerticalOffset,
                    verticalSpeedBlocksPerSecond / 20.0D);
            // The final clamp uses the full current radius as the ceiling, wider than the wander
            // limit used for targets.
            verticalOffset = clamp(verticalOffset,
                    -BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks,
                    state.currentRadius);

            Vec3 current = entity.position();
            Vec3 desired = new Vec3(
                    state.center.x + Math.cos(angle) * orbitRadius,
                    state.center.y + verticalOffset,
                    state.center.z + Math.sin(angle) * orbitRadius);
            // The share of the gap closed each tick starts near 0.20 on the first tick and reaches
            // 0.74 from the fourteenth tick on.
            double blend = 0.16D + 0.58D * Math.min(1.0D, ++blendTicks / (double) ORBIT_BLEND_TICKS);
            Vec3 next = current.add(desired.subtract(current).scale(blend));
            // If the step crosses an arena boundary, the API gives a constrained position to use
            // instead, and releaseVelocity is taken from that shortened step.
            LegendaryOnslaughtApi.ArenaBoundaryHit wall =
                    LegendaryOnslaughtApi.findArenaBoundaryCrossing(state.level, current, next);
            if (wall != null) {
                next = wall.constrainedPosition();
            }
            // The last step is kept so the entity carries its momentum when released.
            releaseVelocity = finiteOrZero(next.subtract(current));

            entity.noPhysics = true;
            entity.setNoGravity(true);
            entity.resetFallDistance();
            moveEntity(entity, next);
            entity.setDeltaMovement(releaseVelocity);
        }

        /**
         * Picks a new target spin speed from the configured range scaled by the orbit intensity
         * percentage, and a timer of 12 to 36 ticks.
         */
        private void chooseAngularTarget(HurricaneState state) {
            double intensity = BelraVikConfig.get().blossomHurricaneOrbitIntensityPercent / 100.0D;
            double min = BelraVikConfig.get().blossomHurricaneMinOrbitDegreesPerSecond * intensity;
            double max = BelraVikConfig.get().blossomHurricaneMaxOrbitDegreesPerSecond * intensity;
            // Swapping keeps the range valid if the configured minimum is above the maximum.
            if (max < min) {
                double swap = min;
                min = max;
                max = swap;
            }
            targetAngularSpeedDegreesPerSecond = min
                    + state.random.nextDouble() * Math.max(0.0D, max - min);
            angularRetargetTicks = 12 + state.random.nextInt(25);
        }

        /**
         * Picks a target orbit radius within the wander range around the capture radius, a radial
         * speed of 55 to 100% of the configured value, and a timer of 12 to 40 ticks.
         */
        private void chooseRadialTarget(HurricaneState state) {
            double maxAllowed = Math.max(0.35D, state.currentRadius * 0.96D);
            double configuredRange = Math.max(0.0D,
                    BelraVikConfig.get().blossomHurricaneRadialWanderPercent / 100.0D);
            // For example, a current radius of 10 with 20% wander gives 2 blocks, so an entity
            // caught at 5 blocks gets targets between 3 and 7.
            double wander = state.currentRadius * configuredRange;
            double minRadius = Math.max(0.35D, captureRadius - wander);
            double maxRadius = Math.min(maxAllowed, captureRadius + wander);
            // If capture radius minus wander is above the allowed maximum, both bounds collapse to
            // that maximum.
            if (maxRadius < minRadius) minRadius = maxRadius;
            targetOrbitRadius = minRadius
                    + state.random.nextDouble() * Math.max(0.0D, maxRadius - minRadius);
            double configuredSpeed = BelraVikConfig.get()
                    .blossomHurricaneRadialWanderSpeedBlocksPerSecond;
            radialSpeedBlocksPerSecond = configuredSpeed
                    * (0.55D + state.random.nextDouble() * 0.45D);
            radialRetargetTicks = 12 + state.random.nextInt(29);
        }

        /**
         * Picks a target height between the floor distance below the center and the wander limit
         * above it, a speed of 35 to 100% of the configured value, and a timer of 18 to 62 ticks.
         */
        private void chooseVerticalTarget(HurricaneState state) {
            double maxVertical = Math.max(0.0D,
                    state.currentRadius * BelraVikConfig.get()
                            .blossomHurricaneVerticalWanderIntensityPercent / 100.0D);
            double verticalRange = maxVertical
                    + BelraVikConfig.get().blossomHurricaneDownwardExtensionBlocks;
            targetVerticalOffset = -BelraVikConfig.get()
                    .blossomHurricaneDownwardExtensionBlocks
                    + state.random.nextDouble() * verticalRange;
            double configured = BelraVikConfig.get()
                    .blossomHurricaneVerticalWanderSpeedBlocksPerSecond;
            verticalSpeedBlocksPerSecond = configured * (0.35D + state.random.nextDouble() * 0.65D);
            verticalRetargetTicks = 18 + state.random.nextInt(45);
        }

        /**
         * Moves value toward target by at most amount and never past it, so the value settles
         * exactly on the target.
         */
        private static double moveToward(double value, double target, double amount) {
            if (value < target) return Math.min(target, value + amount);
            if (value > target) return Math.max(target, value - amount);
            return value;
        }
    }

    /**
     * Snapshot of an ended hurricane, drawn with a fresh random source until ageTicks reaches
     * durationTicks.
     */
    private static final class FadingHurricane {
        private final UUID ownerId;
        private final ServerLevel level;
        private final Vec3 center;
        private final double radius;
        private final int durationTicks;
        /**
         * The owner's channel age at the moment of ending; tickFades adds its own age to it.
         */
        private final int startAgeTicks;
        private final RandomSource random;
        private int ageTicks;

        private FadingHurricane(UUID ownerId, ServerLevel level, Vec3 center, double radius,
                                int durationTicks, int startAgeTicks, RandomSource random) {
            this.ownerId = ownerId;
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.durationTicks = durationTicks;
            this.startAgeTicks = startAgeTicks;
            this.random = random;
        }
    }

    private record HeldWeapon(ItemStack stack, InteractionHand hand) {
    }
}
