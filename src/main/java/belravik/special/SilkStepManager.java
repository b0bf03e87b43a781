/*
 * Tracks dash charges for each player who holds the item that carries the ability, keyed by UUID
 * in a static map shared by the tick handler, the connection handler and outside callers. At the
 * end of each server tick it creates state once the player holds the item, keeps the state in line
 * with the config, continues any active dash, emits trail particles and refills charges over time.
 * tryDash spends a charge and starts a short burst of horizontal motion that later ticks continue,
 * and ending the dash grants Speed. Hits and detonations speed up or restore charges, and charge
 * changes are pushed to the client through sync.
 */
package belravik.special;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import belravik.config.BelraVikConfig;
import belravik.item.ModItems;
import belravik.network.SilkStepStatePayload;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

public final class SilkStepManager {
	/**
	 * Ticks the dash lasts; the configured distance is split over them, e.g. 6 blocks gives 1.5
	 * blocks per tick, applied once in tryDash and on three later ticks.
	 */
	public static final int DASH_TICKS = 4;
	/**
	 * A successful hit adds this many ticks of recharge progress at once.
	 */
	private static final int HIT_RECHARGE_TICKS = 10;
	/**
	 * Squared input length below which tryDash refuses the direction; spawnSpeedParticles also
	 * compares the unsquared momentum length against it.
	 */
	private static final double MIN_DIRECTION_SQR = 0.0001;
	/**
	 * Entries are removed on disconnect and replaced outright by reset.
	 */
	private static final Map<UUID, State> STATES = new HashMap<>();

	private SilkStepManager() {
	}

	/**
	 * Each call registers another pair of listeners, so this is meant to run once at startup.
	 */
	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				State state = STATES.get(player.getUUID());
				// State is created lazily, only while the item is held and charges are enabled, so
				// other players never enter the map.
				if (state == null) {
					if (!isHoldingBelraVik(player) || maxCharges() <= 0) {
						continue;
					}
					state = new State();
					STATES.put(player.getUUID(), state);
					// A new State starts full, and the client is told so right away.
					sync(player, state);
				}
				if (reconcileConfig(state)) {
					sync(player, state);
				}
				// Dead players keep their state, but dash, particles and recharge are paused.
				if (player.isDeadOrDying()) {
					continue;
				}
				tickDash(player, state);
				tickSpeedParticles(player, state);
				// Recharge only advances while the item is in either hand and charges are below
				// the maximum.
				if (isHoldingBelraVik(player) && state.charges < maxCharges()) {
					advanceRecharge(player, state, 1);
				}
			}
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler.player.getUUID()));
	}

	/**
	 * The config is read on every call, so a changed maximum takes effect at once; zero or less
	 * disables the ability.
	 */
	public static int maxCharges() {
		return BelraVikConfig.get().silkStepMaxCharges;
	}

	/**
	 * Only players who already have state are updated, and each is synced even if nothing changed.
	 */
	public static void onConfigChanged(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			State state = STATES.get(player.getUUID());
			if (state != null) {
				reconcileConfig(state);
				sync(player, state);
			}
		}
	}

	/**
	 * The direction comes in as raw X/Z and is normalised here, e.g. (3, 4) gives lengthSqr 25,
	 * inverse 0.2 and direction (0.6, 0, 0.8); invalid requests return without a reply.
	 */
	public static void tryDash(ServerPlayer player, double directionX, double directionZ) {
		if (maxCharges() <= 0 || BlossomHurricaneManager.isChanneling(player) || player.isDeadOrDying()
				|| player.isSpectator() || player.isPassenger() || !isHoldingBelraVik(player)
				|| !Double.isFinite(directionX) || !Double.isFinite(directionZ)) {
			return;
		}
		double lengthSqr = directionX * directionX + directionZ * directionZ;
		if (lengthSqr < MIN_DIRECTION_SQR) {
			return;
		}
		State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
		reconcileConfig(state);
		// With no charge left or a dash already running, the current count is still sent so the
		// client can correct its own view.
		if (state.charges <= 0 || state.dash != null) {
			sync(player, state);
			return;
		}
		double inverseLength = 1.0 / Math.sqrt(lengthSqr);
		Vec3 direction = new Vec3(directionX * inverseLength, 0.0, directionZ * inverseLength);
		double distance = BelraVikConfig.get().silkStepDistanceBlocks;
		// Dashing from full restarts recharge progress at zero; below full, partial progress is
		// kept.
		boolean wasFull = state.charges >= maxCharges();
		state.charges--;
		if (wasFull) {
			state.rechargeTicks = 0;
		}
		// The start time lets tickDash skip the tick this dash began in, since tryDash already
		// applied the first step of motion.
		state.dash = new Dash(direction, distance / DASH_TICKS, player.level().getGameTime());
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WIND_CHARGE_THROW,
				SoundSource.PLAYERS, 1.0F, 1.0F);
		applyDashMotion(player, state.dash);
		spawnDashParticles(player, direction);
		sync(player, state);
	}

	/**
	 * A hit never creates state; it only adds progress when the player already has some.
	 */
	public static void onSuccessfulHit(ServerPlayer player) {
		State state = STATES.get(player.getUUID());
		if (state != null) {
			reconcileConfig(state);
		}
		if (state != null && state.charges < maxCharges()) {
			advanceRecharge(player, state, HIT_RECHARGE_TICKS);
		}
	}

	public static void onDetonation(ServerPlayer player, int highestDetonatedStacks) {
		if (maxCharges() <= 0) {
			return;
		}
		State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
		reconcileConfig(state);
		// Reaching the configured stack cap refills every charge, e.g. a cap of 5 and 5 detonated
		// stacks; anything lower returns one charge.
		if (highestDetonatedStacks >= BelraVikConfig.get().gracefulDeathMaxStacks) {
			restoreToFull(player, state);
		} else {
			restoreOne(player, state);
		}
	}

	/**
	 * True only while a dash is running and the config flag is on.
	 */
	public static boolean isInvulnerable(ServerPlayer player) {
		State state = STATES.get(player.getUUID());
		return maxCharges() > 0 && BelraVikConfig.get().silkStepInvulnerable && state != null && state.dash != null;
	}

	/**
	 * Discards any running dash and partial progress, and leaves the player with a full set of
	 * charges.
	 */
	public static void reset(ServerPlayer player) {
		State state = new State();
		STATES.put(player.getUUID(), state);
		sync(player, state);
	}

	public static void sync(ServerPlayer player) {
		State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
		reconcileConfig(state);
		sync(player, state);
	}

	private static void tickDash(ServerPlayer player, State state) {
		Dash dash = state.dash;
		if (dash == null || player.level().getGameTime() <= dash.startedAt) {
			return;
		}
		// Hitting a wall ends the dash early, and the Speed reward is still granted.
		if (player.horizontalCollision) {
			finishDash(player, state);
			return;
		}
		// With DASH_TICKS at 4, the counter goes 3, 2, 1 with motion applied each time, and the
		// dash finishes when it reaches 0.
		dash.remainingTicks--;
		if (dash.remainingTicks <= 0) {
			finishDash(player, state);
		} else {
			applyDashMotion(player, dash);
			spawnDashParticles(player, dash.direction);
		}
	}

	private static void applyDashMotion(ServerPlayer player, Dash dash) {
		// Vertical velocity is kept so gravity and jumps continue during the dash.
		double verticalMomentum = player.getDeltaMovement().y;
		player.setDeltaMovement(dash.direction.x * dash.horizontalSpeed, verticalMomentum,
				dash.direction.z * dash.horizontalSpeed);
		// Player movement is driven by the client, so the new velocity is marked and sent
		// explicitly for the client to apply.
		player.hurtMarked = true;
		player.connection.send(new ClientboundSetEntityMotionPacket(player));
	}

	private static void finishDash(ServerPlayer player, State state) {
		state.dash = null;
		int level = BelraVikConfig.get().silkStepSpeedLevel;
		// Seconds become ticks, e.g. 2.5 s gives 50; level 1 maps to amplifier 0.
		int durationTicks = (int) Math.round(BelraVikConfig.get().silkStepSpeedDurationSeconds * 20.0);
		if (level > 0 && durationTicks > 0) {
			player.addEffect(new MobEffectInstance(MobEffects.SPEED, durationTicks, level - 1, false, false, true));
			// The trail lasts as long as the effect granted here.
			state.speedParticleTicks = durationTicks;
		} else {
			state.speedParticleTicks = 0;
		}
	}

	private static void tickSpeedParticles(ServerPlayer player, State state) {
		if (state.speedParticleTicks <= 0) {
			return;
		}
		// The trail stops early once Speed is gone, for example after it is removed by other
		// means.
		if (!player.hasEffect(MobEffects.SPEED)) {
			state.speedParticleTicks = 0;
			return;
		}
		spawnSpeedParticles(player);
		state.speedParticleTicks--;
	}

	/**
	 * Progress can cover several charges in one call, e.g. with 30 ticks per charge, 25 stored
	 * plus 10 gives one charge and 5 left over.
	 */
	private static void advanceRecharge(ServerPlayer player, State state, int ticks) {
		int maximum = maxCharges();
		if (maximum <= 0) {
			return;
		}
		int rechargeTicks = BelraVikConfig.silkStepRechargeTicks();
		state.rechargeTicks += ticks;
		boolean changed = false;
		while (state.charges < maximum && state.rechargeTicks >= rechargeTicks) {
			state.rechargeTicks -= rechargeTicks;
			state.charges++;
			changed = true;
		}
		// At the maximum, leftover progress is dropped so the next recharge starts clean.
		if (state.charges >= maximum) {
			state.rechargeTicks = 0;
		}
		if (changed) {
			sync(player, state);
		}
	}

	private static void restoreOne(ServerPlayer player, State state) {
		int maximum = maxCharges();
		if (state.charges < maximum) {
			state.charges++;
			if (state.charges >= maximum) {
				state.rechargeTicks = 0;
			}
			sync(player, state);
		}
	}

	/**
	 * Syncs only when something actually changed.
	 */
	private static void restoreToFull(ServerPlayer player, State state) {
		int maximum = maxCharges();
		if (state.charges != maximum || state.rechargeTicks != 0) {
			state.charges = maximum;
			state.rechargeTicks = 0;
			sync(player, state);
		}
	}

	private static void spawnDashParticles(ServerPlayer player, Vec3 direction) {
		double particlePercent = BelraVikConfig.get().silkStepParticlePercent;
		if (particlePercent <= 0.0) {
			return;
		}
		ServerLevel level = player.level();
		// Petal count is scaled from a base of 5 by the configured percent.
		int petals = ParticleScaling.stochastic(5, particlePercent, player.getRandom());
		for (int index = 0; index < petals; index++) {
			// Each petal sits 0.20 to 1.05 blocks behind the player and up to 0.35 to either side,
			// using the perpendicular (-z, x) of the direction.
			double behind = 0.20 + player.getRandom().nextDouble() * 0.85;
			double sideways = (player.getRandom().nextDouble() - 0.5) * 0.70;
			level.sendParticles(ParticleTypes.CHERRY_LEAVES,
					player.getX() - direction.x * behind - direction.z * sideways,
					player.getY() + 0.10 + player.getRandom().nextDouble() * player.getBbHeight(),
					player.getZ() - direction.z * behind + direction.x * sideways, 1, 0.0, 0.015, 0.0, 0.0);
		}
		int endRods = ParticleScaling.stochastic(1, particlePercent, player.getRandom());
		if (endRods > 0) {
			level.sendParticles(ParticleTypes.END_ROD, player.getX() - direction.x * 0.35,
					player.getY() + player.getBbHeight() * 0.50, player.getZ() - direction.z * 0.35, endRods, 0.22,
					0.45, 0.22, 0.015);
		}
	}

	private static void spawnSpeedParticles(ServerPlayer player) {
		double particlePercent = BelraVikConfig.get().silkStepSpeedParticlePercent;
		if (particlePercent <= 0.0) {
			return;
		}
		ServerLevel level = player.level();
		Vec3 momentum = player.getDeltaMovement();
		double horizontalLength = Math.sqrt(momentum.x * momentum.x + momentum.z * momentum.z);
		// With almost no horizontal momentum the direction is zero, so particles centre on the
		// player.
		double directionX = horizontalLength > MIN_DIRECTION_SQR ? momentum.x / horizontalLength : 0.0;
		double directionZ = horizontalLength > MIN_DIRECTION_SQR ? momentum.z / horizontalLength : 0.0;
		int petals = ParticleScaling.stochastic(2, particlePercent, player.getRandom());
		for (int index = 0; index < petals; index++) {
			double behind = 0.10 + player.getRandom().nextDouble() * 0.55;
			double randomX = (player.getRandom().nextDouble() - 0.5) * 0.55;
			double randomZ = (player.getRandom().nextDouble() - 0.5) * 0.55;
			level.sendParticles(ParticleTypes.CHERRY_LEAVES, player.getX() - directionX * behind + randomX,
					player.getY() + 0.05 + player.getRandom().nextDouble() * 0.55,
					player.getZ() - directionZ * behind + randomZ, 1, 0.0, 0.012, 0.0, 0.0);
		}
		// End rods are tried only on every third game tick.
		if (player.level().getGameTime() % 3L == 0L) {
			int endRods = ParticleScaling.stochastic(1, particlePercent, player.getRandom());
			if (endRods > 0) {
				level.sendParticles(ParticleTypes.END_ROD, player.getX() - directionX * 0.25, player.getY() + 0.20,
					player.getZ() - directionZ * 0.25, endRods, 0.18, 0.18, 0.18, 0.012);
			}
		}
	}

	private static void sync(ServerPlayer player, State state) {
		// Clients that cannot receive this payload are skipped.
		if (ServerPlayNetworking.canSend(player, SilkStepStatePayload.TYPE)) {
			ServerPlayNetworking.send(player, new SilkStepStatePayload(state.charges));
		}
	}

	private static boolean isHoldingBelraVik(ServerPlayer player) {
		return player.getMainHandItem().is(ModItems.LAST_BLOSSOM)
				&& LegendaryOnslaughtApi.mayUseAbilities(player.getMainHandItem())
				|| player.getOffhandItem().is(ModItems.LAST_BLOSSOM)
						&& LegendaryOnslaughtApi.mayUseAbilities(player.getOffhandItem());
	}

	/**
	 * Returns whether the state was changed, so callers can decide to sync.
	 */
	private static boolean reconcileConfig(State state) {
		int maximum = maxCharges();
		boolean changed = false;
		if (state.charges > maximum) {
			state.charges = maximum;
			changed = true;
		}
		// A disabled ability clears all counters and ends any running dash.
		if (maximum <= 0) {
			if (state.charges != 0 || state.rechargeTicks != 0 || state.speedParticleTicks != 0
					|| state.dash != null) {
				state.charges = 0;
				state.rechargeTicks = 0;
				state.speedParticleTicks = 0;
				state.dash = null;
				changed = true;
			}
		} else if (state.charges >= maximum && state.rechargeTicks != 0) {
			state.rechargeTicks = 0;
			changed = true;
		}
		return changed;
	}

	private static final class State {
		/**
		 * Starts at the current maximum, so new state is full.
		 */
		private int charges = maxCharges();
		private int rechargeTicks;
		private int speedParticleTicks;
		private Dash dash;
	}

	private static final class Dash {
		private final Vec3 direction;
		private final double horizontalSpeed;
		private final long startedAt;
		/**
		 * Counts down in tickDash; the dash ends when it reaches zero.
		 */
		private int remainingTicks = DASH_TICKS;

		private Dash(Vec3 direction, double horizontalSpeed, long startedAt) {
			this.direction = direction;
			this.horizontalSpeed = horizontalSpeed;
			this.startedAt = startedAt;
		}
	}
}
