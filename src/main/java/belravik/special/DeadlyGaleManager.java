/*
 * Runs server-side wind bolts that spend all of a player's Windswept stacks, fly in a straight
 * line each server tick, explode on the nearest block, entity or arena boundary, and fly back to
 * the owner with stacks if the blast damaged anyone. tryFire validates the request and adds a bolt
 * to one shared static list. tick, registered by initialize on the end-of-server-tick event, moves
 * each bolt through its outbound phase and then its returning phase, and removes finished bolts.
 * save and load store a player's bolts with the player's data, and load checks each saved field.
 * clearOwner and onConfigChanged remove bolts from the list.
 */
package belravik.special;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import belravik.config.BelraVikConfig;
import belravik.item.ModItems;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DeadlyGaleManager {
	/**
	 * Key for the player's list of saved bolts; the other keys name fields inside each entry.
	 */
	private static final String NBT_BOLTS = "BelraVikDeadlyGaleBolts";
	private static final String NBT_DIMENSION = "Dimension";
	private static final String NBT_PHASE = "Phase";
	private static final String NBT_X = "X";
	private static final String NBT_Y = "Y";
	private static final String NBT_Z = "Z";
	private static final String NBT_DIRECTION_X = "DirectionX";
	private static final String NBT_DIRECTION_Y = "DirectionY";
	private static final String NBT_DIRECTION_Z = "DirectionZ";
	private static final String NBT_TRAVELLED = "Travelled";
	private static final String NBT_SPEED = "Speed";
	private static final String NBT_MAX_RANGE = "MaxRange";
	private static final String NBT_USED_STACKS = "UsedStacks";
	private static final String NBT_CARRIED_STACKS = "CarriedStacks";
	private static final String NBT_BASE_DAMAGE = "BaseDamage";
	private static final String NBT_WEAPON = "Weapon";
	/**
	 * Blocks moved per tick before the config multiplier; a multiplier of 2 gives 5 blocks per
	 * tick.
	 */
	private static final double TRIDENT_THROW_SPEED = 2.5D;
	/**
	 * Squared-length floor under which a direction counts as zero; it rejects a bolt both when
	 * firing and when loading.
	 */
	private static final double MIN_DIRECTION_SQR = 1.0E-6D;
	/**
	 * Grows each entity's box on every side, so a bolt that narrowly misses an entity still hits
	 * it.
	 */
	private static final double ENTITY_HITBOX_INFLATION = 0.30D;
	/**
	 * Also pads the entity search box in findImpact.
	 */
	private static final double RETURN_ACCEPTANCE_RADIUS = 0.75D;
	/**
	 * Cap on the stacks a returning bolt carries; readBolt applies the same limit.
	 */
	private static final int MAX_PERSISTED_CARRIED_STACKS = 10_000;
	/**
	 * Every live bolt of every player; tick advances and removes entries, and save and clearOwner
	 * filter it by owner UUID.
	 */
	private static final List<Bolt> BOLTS = new ArrayList<>();

	private DeadlyGaleManager() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(DeadlyGaleManager::tick);
	}

	/**
	 * Returns silently if the feature is disabled, the player is channeling or dead, the player is
	 * a spectator, the direction is not finite, no eligible weapon is held, or the direction is
	 * near zero.
	 */
	public static void tryFire(ServerPlayer player, double directionX, double directionY, double directionZ) {
		BelraVikConfig config = BelraVikConfig.get();
		if (!config.enableWindswept
				|| BlossomHurricaneManager.isChanneling(player)
				|| player.isDeadOrDying()
				|| player.isSpectator()
				|| !Double.isFinite(directionX)
				|| !Double.isFinite(directionY)
				|| !Double.isFinite(directionZ)) {
			return;
		}

		HeldWeapon held = selectWeapon(player);
		if (held == null) {
			return;
		}

		Vec3 requestedDirection = new Vec3(directionX, directionY, directionZ);
		if (requestedDirection.lengthSqr() < MIN_DIRECTION_SQR) {
			return;
		}

		Vec3 direction = requestedDirection.normalize();
		// Stacks are consumed only after every other check passes, so a rejected request never
		// spends them; a result of zero aborts the throw.
		int usedStacks = WindsweptManager.consumeAll(player);
		if (usedStacks <= 0) {
			return;
		}

		// The damage is read from this one-item copy before durability is taken, and the bolt
		// keeps the copy.
		ItemStack weaponSnapshot = held.stack.copyWithCount(1);
		double baseWeaponDamage = GracefulDeathManager.resolveHeldWeaponDamage(player, weaponSnapshot);
		double speed = TRIDENT_THROW_SPEED * config.deadlyGaleSpeedMultiplier;
		double maximumRange = config.deadlyGaleMaxRangeBlocks;
		// The bolt starts 0.6 blocks ahead of the eye, along the normalized direction.
		Vec3 start = player.getEyePosition().add(direction.scale(0.60D));
		// A new bolt is outbound, has travelled nothing and carries no stacks; the dimension is
		// recorded so tick moves it only while the owner is in that level.
		BOLTS.add(new Bolt(
				player.getUUID(),
				dimensionId(player.level()),
				Phase.OUTBOUND,
				start,
				direction,
				0.0D,
				speed,
				maximumRange,
				usedStacks,
				0,
				baseWeaponDamage,
				weaponSnapshot
		));

		player.swing(held.hand, true);
		// Durability is taken after the bolt is recorded, so a throw that breaks the weapon still
		// fires.
		held.stack.hurtAndBreak(1, player, held.hand);
		player.level().playSound(
				null,
				player.getX(),
				player.getY(),
				player.getZ(),
				SoundEvents.WIND_CHARGE_THROW,
				SoundSource.PLAYERS,
				1.0F,
				1.05F
		);
	}

	/**
	 * Removes every bolt of this player, whatever its phase or dimension; load calls it first so
	 * reloading does not duplicate bolts.
	 */
	public static void clearOwner(ServerPlayer player) {
		UUID ownerId = player.getUUID();
		BOLTS.removeIf(bolt -> bolt.ownerId.equals(ownerId));
	}

	/**
	 * Turning the feature off drops all bolts in flight, for every player, and returns no stacks.
	 */
	public static void onConfigChanged() {
		if (!BelraVikConfig.get().enableWindswept) {
			BOLTS.clear();
		}
	}

	/**
	 * Writes only this player's bolts; with none, the key is discarded so an older list does not
	 * persist.
	 */
	public static void save(ServerPlayer player, ValueOutput output) {
		UUID ownerId = player.getUUID();
		List<Bolt> owned = BOLTS.stream().filter(bolt -> bolt.ownerId.equals(ownerId)).toList();
		if (owned.isEmpty()) {
			output.discard(NBT_BOLTS);
			return;
		}

		ValueOutput.ValueOutputList list = output.childrenList(NBT_BOLTS);
		for (Bolt bolt : owned) {
			ValueOutput child = list.addChild();
			child.putString(NBT_DIMENSION, bolt.dimension);
			child.putString(NBT_PHASE, bolt.phase.name());
			child.putDouble(NBT_X, bolt.position.x);
			child.putDouble(NBT_Y, bolt.position.y);
			child.putDouble(NBT_Z, bolt.position.z);
			child.putDouble(NBT_DIRECTION_X, bolt.direction.x);
			child.putDouble(NBT_DIRECTION_Y, bolt.direction.y);
			child.putDouble(NBT_DIRECTION_Z, bolt.direction.z);
			child.putDouble(NBT_TRAVELLED, bolt.travelled);
			child.putDouble(NBT_SPEED, bolt.speed);
			child.putDouble(NBT_MAX_RANGE, bolt.maximumRange);
			child.putInt(NBT_USED_STACKS, bolt.usedStacks);
			child.putInt(NBT_CARRIED_STACKS, bolt.carriedStacks);
			child.putDouble(NBT_BASE_DAMAGE, bolt.baseWeaponDamage);
			child.store(NBT_WEAPON, ItemStack.CODEC, bolt.weapon);
		}
	}

	/**
	 * Replaces the player's bolts with the saved ones, skipping each entry that readBolt rejects;
	 * if the feature is off, saved bolts are dropped and the existing ones stay cleared.
	 */
	public static void load(ServerPlayer player, ValueInput input) {
		clearOwner(player);
		if (!BelraVikConfig.get().enableWindswept) {
			return;
		}

		UUID ownerId = player.getUUID();
		for (ValueInput child : input.childrenListOrEmpty(NBT_BOLTS)) {
			Bolt bolt = readBolt(ownerId, child);
			if (bolt != null) {
				BOLTS.add(bolt);
			}
		}
	}

	private static void tick(MinecraftServer server) {
		Iterator<Bolt> iterator = BOLTS.iterator();
		while (iterator.hasNext()) {
			Bolt bolt = iterator.next();
			// A bolt whose owner is offline stays in the list unchanged and resumes when that UUID
			// is online again.
			ServerPlayer owner = server.getPlayerList().getPlayer(bolt.ownerId);
			if (owner == null) {
				continue;
			}

			if (owner.isDeadOrDying()) {
				iterator.remove();
				continue;
			}

			// A bolt pauses while its owner is in another dimension, so owner.level() below is
			// always the bolt's own level.
			if (!bolt.dimension.equals(dimensionId(owner.level()))) {
				continue;
			}

			boolean finished = bolt.phase == Phase.OUTBOUND
					? tickOutbound(owner.level(), owner, bolt)
					: tickReturning(owner.level(), owner, bolt);
			if (finished) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns true when the bolt is finished. Each step is the speed clipped to the remaining
	 * range; for example, speed 2.5, range 10 and travelled 9 give a 1-block step.
	 */
	private static boolean tickOutbound(ServerLevel level, ServerPlayer owner, Bolt bolt) {
		double remainingRange = bolt.maximumRange - bolt.travelled;
		if (remainingRange <= 0.0D) {
			return true;
		}

		double stepLength = Math.min(bolt.speed, remainingRange);
		Vec3 start = bolt.position;
		Vec3 end = start.add(bolt.direction.scale(stepLength));
		Impact impact = findImpact(level, owner, start, end);
		// The trail is drawn only up to the impact point.
		Vec3 visualEnd = impact == null ? end : impact.position;
		spawnTrail(level, start, visualEnd, bolt.usedStacks, owner.getRandom());

		if (impact != null) {
			bolt.position = impact.position;
			UUID directTargetId = impact.directTarget == null ? null : impact.directTarget.getUUID();
			int damagedVictims = GracefulDeathManager.explode(
					level,
					owner,
					bolt.weapon,
					bolt.baseWeaponDamage,
					impact.position,
					bolt.usedStacks,
					directTargetId
			);
			// If the blast damaged no one, the bolt ends here and the spent stacks are lost.
			if (damagedVictims <= 0) {
				return true;
			}

			bolt.phase = Phase.RETURNING;
			// Carried equals used plus victims minus one, capped. For example, 5 stacks that
			// damage 3 victims return 7; a single victim returns exactly the 5 spent.
			bolt.carriedStacks = Math.min(MAX_PERSISTED_CARRIED_STACKS, bolt.usedStacks + damagedVictims - 1);
			return false;
		}

		bolt.position = end;
		bolt.travelled += stepLength;
		// Reaching full range without an impact ends the bolt with no explosion.
		return bolt.travelled >= bolt.maximumRange;
	}

	/**
	 * Homes on a point at 62% of the owner's height, recomputed every tick so the bolt follows the
	 * owner's movement.
	 */
	private static boolean tickReturning(ServerLevel level, ServerPlayer owner, Bolt bolt) {
		Vec3 target = owner.position().add(0.0D, owner.getBbHeight() * 0.62D, 0.0D);
		Vec3 delta = target.subtract(bolt.position);
		double distance = delta.length();
		// Arrival means being within one step plus the acceptance radius; the bolt then hands over
		// its carried stacks and returns true.
		if (distance <= bolt.speed + RETURN_ACCEPTANCE_RADIUS) {
			spawnTrail(level, bolt.position, target, bolt.carriedStacks, owner.getRandom());
			spawnReturnBurst(level, owner, bolt.carriedStacks);
			WindsweptManager.addStacks(owner, bolt.carriedStacks);
			level.playSound(
					null,
					owner.getX(),
					owner.getY() + owner.getBbHeight() * 0.5D,
					owner.getZ(),
					SoundEvents.BREEZE_CHARGE,
					SoundSource.PLAYERS,
					0.55F,
					1.35F
			);
			level.playSound(
					null,
					owner.getX(),
					owner.getY() + owner.getBbHeight() * 0.5D,
					owner.getZ(),
					SoundEvents.AMETHYST_BLOCK_CHIME,
					SoundSource.PLAYERS,
					0.35F,
					1.65F
			);
			return true;
		}

		// Distance here exceeds speed, so scaling delta by speed/distance gives a step of exactly
		// speed blocks that falls short of the target.
		Vec3 end = bolt.position.add(delta.scale(bolt.speed / distance));
		spawnTrail(level, bolt.position, end, bolt.carriedStacks, owner.getRandom());
		bolt.position = end;
		return false;
	}

	/**
	 * Finds the nearest of three hits along start to end: a block collider (fluids ignored), a
	 * living entity's padded box, or an arena boundary. Returns null when none lies on the
	 * segment.
	 */
	private static Impact findImpact(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end) {
		BlockHitResult blockHit = level.clip(new ClipContext(
				start,
				end,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				owner
		));
		Vec3 closest = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : null;
		LivingEntity directTarget = null;
		// With no block hit, the starting distance exceeds the squared segment length, so any
		// entity on the segment wins.
		double closestDistanceSqr = closest == null ? start.distanceToSqr(end) + 1.0D : start.distanceToSqr(closest);

		AABB searchBounds = new AABB(start, end).inflate(RETURN_ACCEPTANCE_RADIUS);
		List<LivingEntity> candidates = level.getEntitiesOfClass(
				LivingEntity.class,
				searchBounds,
				entity -> canImpact(owner, entity)
		);
		for (LivingEntity candidate : candidates) {
			AABB hitbox = candidate.getBoundingBox().inflate(ENTITY_HITBOX_INFLATION);
			// A bolt that starts inside an entity's padded box hits that entity at its start
			// point, at distance zero.
			Optional<Vec3> clipped = hitbox.contains(start)
					? Optional.of(start)
					: hitbox.clip(start, end);
			if (clipped.isEmpty()) {
				continue;
			}

			double distanceSqr = start.distanceToSqr(clipped.get());
			if (distanceSqr < closestDistanceSqr) {
				closest = clipped.get();
				closestDistanceSqr = distanceSqr;
				directTarget = candidate;
			}
		}

		LegendaryOnslaughtApi.ArenaBoundaryHit boundary =
				LegendaryOnslaughtApi.findArenaBoundaryCrossing(level, start, end);
		if (boundary != null) {
			double boundaryDistanceSqr = start.distanceToSqr(boundary.contact());
			// The boundary replaces the current hit only if it is closer by more than 1e-8 in
			// squared distance, so a tie goes to the block or entity; the boundary hit has no
			// direct target.
			if (boundaryDistanceSqr + 1.0E-8D < closestDistanceSqr) {
				closest = boundary.contact();
				directTarget = null;
			}
		}

		return closest == null ? null : new Impact(closest, directTarget);
	}

	/**
	 * Excludes the owner, removed or dying entities and the owner's tamed animals, then defers to
	 * the API's rule on whom the owner may affect.
	 */
	private static boolean canImpact(ServerPlayer owner, LivingEntity entity) {
		if (entity == owner || entity.isRemoved() || entity.isDeadOrDying()) {
			return false;
		}
		if (entity instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
			return false;
		}
		return LegendaryOnslaughtApi.mayAffect(owner, entity);
	}

	private static void spawnTrail(ServerLevel level, Vec3 start, Vec3 end, int stacks, RandomSource random) {
		double particlePercent = BelraVikConfig.get().deadlyGaleTrailParticlePercent;
		Vec3 segment = end.subtract(start);
		double length = segment.length();
		if (particlePercent <= 0.0D || length < 1.0E-5D) {
			return;
		}

		// Samples equal ceil(length) + 4 + ceil(sqrt(stacks) × 1.5), capped at 48, then scaled by
		// the config percent. For example, length 2.5 with 4 stacks gives 3 + 4 + 3 = 10.
		int baseSamples = Math.min(48, (int) Math.ceil(length) + 4 + (int) Math.ceil(Math.sqrt(Math.max(1, stacks)) * 1.5D));
		int samples = ParticleScaling.rounded(baseSamples, particlePercent);
		// Jitter grows with stacks: 4 stacks give 0.031, and the value stops at 0.125.
		double spread = 0.025D + Math.min(0.10D, Math.max(1, stacks) * 0.0015D);
		for (int index = 0; index < samples; index++) {
			// Each sample sits at a jittered fraction (index + 0.35 to 0.65) / samples along the
			// segment, clamped so it never passes the end.
			double progress = (index + 0.35D + random.nextDouble() * 0.30D) / samples;
			Vec3 point = start.add(segment.scale(Math.min(1.0D, progress)));
			double x = point.x + random.nextGaussian() * spread;
			double y = point.y + random.nextGaussian() * spread;
			double z = point.z + random.nextGaussian() * spread;
			level.sendParticles(
					index % 5 == 0 ? ParticleTypes.END_ROD : ParticleTypes.CHERRY_LEAVES,
					x,
					y,
					z,
					1,
					0.0D,
					0.0D,
					0.0D,
					0.0D
			);
		}
	}

	/**
	 * Sample count is 8 + carried stacks, capped at 56; for example, 7 stacks give 15 before
	 * config scaling.
	 */
	private static void spawnReturnBurst(ServerLevel level, ServerPlayer owner, int carriedStacks) {
		double particlePercent = BelraVikConfig.get().deadlyGaleReturnBurstParticlePercent;
		if (particlePercent <= 0.0D) {
			return;
		}

		RandomSource random = owner.getRandom();
		Vec3 center = owner.position().add(0.0D, owner.getBbHeight() * 0.58D, 0.0D);
		int baseSamples = Math.min(56, 8 + Math.max(1, carriedStacks));
		int samples = ParticleScaling.rounded(baseSamples, particlePercent);
		for (int index = 0; index < samples; index++) {
			double x = random.nextGaussian();
			double y = random.nextGaussian();
			double z = random.nextGaussian();
			double vectorLength = Math.sqrt(x * x + y * y + z * z);
			// A near-zero vector cannot be normalized, so that iteration spawns no particle.
			if (vectorLength < 1.0E-6D) {
				continue;
			}

			Vec3 outward = new Vec3(x / vectorLength, y / vectorLength, z / vectorLength);
			// Normalized Gaussian samples give directions spread evenly over a sphere; each point
			// sits 0.55 to 1.3 blocks from the center.
			double radius = 0.55D + random.nextDouble() * 0.75D;
			Vec3 point = center.add(outward.scale(radius));
			Vec3 inward = outward.scale(-1.0D);
			// A count of zero makes sendParticles treat the offsets as a motion direction and the
			// last argument as speed, so each particle drifts inward.
			level.sendParticles(
					index % 4 == 0 ? ParticleTypes.END_ROD : ParticleTypes.CHERRY_LEAVES,
					point.x,
					point.y,
					point.z,
					0,
					inward.x,
					inward.y,
					inward.z,
					0.08D + random.nextDouble() * 0.07D
			);
		}
	}

	/**
	 * The main hand is checked first; either hand qualifies only if it holds the item and the API
	 * permits its abilities.
	 */
	private static HeldWeapon selectWeapon(ServerPlayer player) {
		ItemStack main = player.getMainHandItem();
		if (main.is(ModItems.LAST_BLOSSOM) && LegendaryOnslaughtApi.mayUseAbilities(main)) {
			return new HeldWeapon(main, InteractionHand.MAIN_HAND);
		}

		ItemStack off = player.getOffhandItem();
		if (off.is(ModItems.LAST_BLOSSOM) && LegendaryOnslaughtApi.mayUseAbilities(off)) {
			return new HeldWeapon(off, InteractionHand.OFF_HAND);
		}
		return null;
	}

	private static String dimensionId(ServerLevel level) {
		return level.dimension().identifier().toString();
	}

	/**
	 * Rebuilds a bolt from saved data and rejects the whole entry if any field is missing or out
	 * of range. Missing coordinates default to NaN and fail isFinite, and usedStacks must be
	 * between 1 and 100.
	 */
	private static Bolt readBolt(UUID ownerId, ValueInput input) {
		String dimension = input.getStringOr(NBT_DIMENSION, "");
		Identifier dimensionId = Identifier.tryParse(dimension);
		if (dimensionId == null) {
			return null;
		}

		Phase phase;
		try {
			// A missing or unknown phase name throws, which rejects the entry.
			phase = Phase.valueOf(input.getStringOr(NBT_PHASE, ""));
		} catch (IllegalArgumentException exception) {
			return null;
		}

		Vec3 position = new Vec3(
				input.getDoubleOr(NBT_X, Double.NaN),
				input.getDoubleOr(NBT_Y, Double.NaN),
				input.getDoubleOr(NBT_Z, Double.NaN)
		);
		Vec3 direction = new Vec3(
				input.getDoubleOr(NBT_DIRECTION_X, 0.0D),
				input.getDoubleOr(NBT_DIRECTION_Y, 0.0D),
				input.getDoubleOr(NBT_DIRECTION_Z, 0.0D)
		);
		double travelled = input.getDoubleOr(NBT_TRAVELLED, 0.0D);
		double speed = input.getDoubleOr(NBT_SPEED, 0.0D);
		double maximumRange = input.getDoubleOr(NBT_MAX_RANGE, 0.0D);
		int usedStacks = input.getIntOr(NBT_USED_STACKS, 0);
		int carriedStacks = input.getIntOr(NBT_CARRIED_STACKS, 0);
		double baseDamage = input.getDoubleOr(NBT_BASE_DAMAGE, 0.0D);
		ItemStack weapon = input.read(NBT_WEAPON, ItemStack.CODEC).orElse(ItemStack.EMPTY);

		if (!isFinite(position)
				|| !Double.isFinite(travelled)
				|| !Double.isFinite(speed)
				|| !Double.isFinite(maximumRange)
				|| !Double.isFinite(baseDamage)
				|| travelled < 0.0D
				|| speed <= 0.0D
				|| maximumRange <= 0.0D
				|| baseDamage <= 0.0D
				|| usedStacks <= 0
				|| usedStacks > 100
				|| carriedStacks < 0
				|| carriedStacks > MAX_PERSISTED_CARRIED_STACKS
				|| !weapon.is(ModItems.LAST_BLOSSOM)) {
			return null;
		}

		// An outbound bolt needs a usable direction and range left to travel; a returning bolt
		// must carry stacks, and its direction is not checked because returning ignores it.
		if (phase == Phase.OUTBOUND) {
			if (!isFinite(direction)
					|| direction.lengthSqr() < MIN_DIRECTION_SQR
					|| travelled >= maximumRange) {
				return null;
			}
			// Renormalizing keeps the step length equal to speed despite rounding in the saved
			// values.
			direction = direction.normalize();
		} else if (carriedStacks <= 0) {
			return null;
		}

		return new Bolt(
				ownerId,
				dimensionId.toString(),
				phase,
				position,
				direction,
				travelled,
				speed,
				maximumRange,
				usedStacks,
				carriedStacks,
				baseDamage,
				weapon.copyWithCount(1)
		);
	}

	private static boolean isFinite(Vec3 vector) {
		return Double.isFinite(vector.x)
				&& Double.isFinite(vector.y)
				&& Double.isFinite(vector.z);
	}

	private enum Phase {
		OUTBOUND,
		RETURNING
	}

	private record HeldWeapon(ItemStack stack, InteractionHand hand) {
	}

	/**
	 * directTarget is null when the nearest hit was a block or the arena boundary.
	 */
	private record Impact(Vec3 position, LivingEntity directTarget) {
	}

	/**
	 * State of one bolt; phase, position, direction, travelled and carriedStacks change in flight,
	 * and the other fields are fixed when the bolt is fired.
	 */
	private static final class Bolt {
		private final UUID ownerId;
		private final String dimension;
		private Phase phase;
		private Vec3 position;
		private Vec3 direction;
		/**
		 * Advanced only by outbound steps without an impact; checked against maximumRange.
		 */
		private double travelled;
		private final double speed;
		private final double maximumRange;
		private final int usedStacks;
		private int carriedStacks;
		private final double baseWeaponDamage;
		private final ItemStack weapon;

		private Bolt(
				UUID ownerId,
				String dimension,
				Phase phase,
				Vec3 position,
				Vec3 direction,
				double travelled,
				double speed,
				double maximumRange,
				int usedStacks,
				int carriedStacks,
				double baseWeaponDamage,
				ItemStack weapon
		) {
			this.ownerId = ownerId;
			this.dimension = dimension;
			this.phase = phase;
			this.position = position;
			this.direction = direction;
			this.travelled = travelled;
			this.speed = speed;
			this.maximumRange = maximumRange;
			this.usedStacks = usedStacks;
			this.carriedStacks = carriedStacks;
			this.baseWeaponDamage = baseWeaponDamage;
			this.weapon = weapon;
		}
	}
}
