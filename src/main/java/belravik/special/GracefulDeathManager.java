/*
 * Tracks stacking marks that owners put on living entities, decays them every server tick, and on
 * detonate turns one owner's marks into area explosions that deal damage based on the held weapon
 * and play an expanding petal shell. Hits and hurricane hooks add or pin marks in MARKED, which is
 * keyed by target UUID and then by owner UUID. The end-of-tick handler first decays stacks, prunes
 * dead targets and draws mark particles, then advances the queued particle bursts. detonate uses
 * up only the caller's marks, works out the held Last Blossom's damage once, explodes each mark,
 * wears the weapon by one per explosion and reports the highest stack count to SilkStepManager.
 */
package belravik.special;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import belravik.config.BelraVikConfig;
import belravik.item.ModItems;
import belravik.mixin.LivingEntityAccess;

import legendaryonslaughtcore.api.LegendaryOnslaughtApi;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GracefulDeathManager {
    /**
     * Maps each target UUID to its marks. Insertion order sets the order in which detonate
     * explodes targets. An entry is removed once its owner map is empty.
     */
    private static final Map<UUID, MarkedEntity> MARKED = new LinkedHashMap<>();
    /**
     * Detonation shell animations still playing. tickParticleBursts advances each one and removes
     * it when its duration ends.
     */
    private static final List<ParticleBurst> PARTICLE_BURSTS = new ArrayList<>();

    private GracefulDeathManager() {
    }

    /**
     * Each call registers another handler. Within one end-of-tick callback, mark decay runs before
     * the burst animation.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tick();
            tickParticleBursts(server);
        });
    }

    /**
     * Adds one stack per hit up to the configured cap and restarts the decay timer. At the cap,
     * for example 5 of 5, a hit leaves 5 stacks but still moves nextDecayAt to now plus one decay
     * period.
     */
    public static void onSuccessfulHit(ServerPlayer owner, LivingEntity target) {
        if (!BelraVikConfig.get().enableGracefulDeath || target.isDeadOrDying()
                || !LegendaryOnslaughtApi.mayAffect(owner, target)) {
            return;
        }

        int decayTicks = BelraVikConfig.gracefulDeathDecayTicks();
        int cap = BelraVikConfig.get().gracefulDeathMaxStacks;
        long now = target.level().getGameTime();
        MarkedEntity marked = MARKED.computeIfAbsent(target.getUUID(), ignored -> new MarkedEntity(target));
        // Refreshes the stored reference to the instance just hit, even when the entry already
        // existed.
        marked.entity = target;
        Mark mark = marked.owners.computeIfAbsent(owner.getUUID(), ignored -> new Mark());
        mark.stacks = Math.min(cap, mark.stacks + 1);
        mark.decayTicks = decayTicks;
        mark.nextDecayAt = now + decayTicks;
    }

    public static void detonate(ServerPlayer owner) {
        if (!BelraVikConfig.get().enableGracefulDeath || owner.isDeadOrDying()
                || BlossomHurricaneManager.isChanneling(owner)) {
            return;
        }
        HeldWeapon held = selectWeapon(owner);
        if (held == null) {
            return;
        }

        UUID ownerId = owner.getUUID();
        ServerLevel level = owner.level();
        List<Detonation> detonations = new ArrayList<>();
        // Uses an explicit iterator so that targets this owner leaves without marks can be removed
        // during the loop.
        Iterator<Map.Entry<UUID, MarkedEntity>> iterator = MARKED.entrySet().iterator();
        while (iterator.hasNext()) {
            MarkedEntity marked = iterator.next().getValue();
            LivingEntity entity = marked.entity;
            Mark mark = marked.owners.get(ownerId);
            // Marks that fail these checks, such as a target in another level or one not tracked
            // for this owner, stay in place for a later detonation or for decay.
            if (mark == null || entity == null || entity.isRemoved() || entity.isDeadOrDying()
                    || entity.level() != level || !PlayerLookup.tracking(entity).contains(owner)) {
                continue;
            }
            detonations.add(new Detonation(entity.getBoundingBox().getCenter(), mark.stacks, entity.getUUID()));
            // Uses up only this owner's mark; other owners' marks on the same target survive.
            marked.owners.remove(ownerId);
            if (marked.owners.isEmpty()) {
                iterator.remove();
            }
        }

        if (detonations.isEmpty()) {
            return;
        }
        // Highest stack count among this call's targets. orElse is never reached because the list
        // is known to be non-empty here.
        int highestDetonatedStacks = detonations.stream()
                .mapToInt(Detonation::stacks)
                .max()
                .orElse(0);
        // Computed once for all explosions from the held stack, whichever hand holds it.
        double baseWeaponDamage = resolveHeldWeaponDamage(owner, held.stack);
        for (Detonation detonation : detonations) {
            explode(level, owner, held.stack, baseWeaponDamage, detonation.center,
                    detonation.stacks, detonation.directTargetId);
        }
        // Costs one point of durability per target exploded, so three marked targets cost three.
        held.stack.hurtAndBreak(detonations.size(), owner, held.hand);
        SilkStepManager.onDetonation(owner, highestDetonatedStacks);
    }

    /**
     * Unlike a hit, sets the owner's mark straight to the cap and freezes it, so tick keeps it
     * there until releaseHurricaneFreeze is called.
     */
    public static void markFromHurricane(ServerPlayer owner, LivingEntity target) {
        if (owner == null || target == null || !BelraVikConfig.get().enableGracefulDeath
                || target.isRemoved() || target.isDeadOrDying()
                || !LegendaryOnslaughtApi.mayAffect(owner, target)) {
            return;
        }

        int decayTicks = BelraVikConfig.gracefulDeathDecayTicks();
        long now = target.level().getGameTime();
        MarkedEntity marked = MARKED.computeIfAbsent(target.getUUID(), ignored -> new MarkedEntity(target));
        marked.entity = target;
        Mark mark = marked.owners.computeIfAbsent(owner.getUUID(), ignored -> new Mark());
        mark.stacks = BelraVikConfig.get().gracefulDeathMaxStacks;
        mark.decayTicks = decayTicks;
        mark.nextDecayAt = now + decayTicks;
        mark.hurricaneFrozen = true;
    }

    /**
     * Only refreshes a mark that already exists. It does nothing if decay or detonation has
     * already removed the target or this owner's mark.
     */
    public static void keepHurricaneMarkFrozen(UUID ownerId, UUID targetId) {
        MarkedEntity marked = MARKED.get(targetId);
        if (marked == null) {
            return;
        }
        Mark mark = marked.owners.get(ownerId);
        if (mark == null) {
            return;
        }
        int decayTicks = BelraVikConfig.gracefulDeathDecayTicks();
        mark.stacks = BelraVikConfig.get().gracefulDeathMaxStacks;
        mark.decayTicks = decayTicks;
        mark.hurricaneFrozen = true;
        if (marked.entity != null) {
            mark.nextDecayAt = marked.entity.level().getGameTime() + decayTicks;
        }
    }

    /**
     * Unfreezes the mark and keeps its current stacks. The first stack is lost only after a full
     * decay period from now.
     */
    public static void releaseHurricaneFreeze(UUID ownerId, UUID targetId) {
        MarkedEntity marked = MARKED.get(targetId);
        if (marked == null) {
            return;
        }
        Mark mark = marked.owners.get(ownerId);
        if (mark == null) {
            return;
        }
        int decayTicks = BelraVikConfig.gracefulDeathDecayTicks();
        mark.hurricaneFrozen = false;
        mark.decayTicks = decayTicks;
        if (marked.entity != null) {
            mark.nextDecayAt = marked.entity.level().getGameTime() + decayTicks;
        }
    }

    /**
     * Drops this owner's marks from every target and removes targets left with no owners.
     */
    public static void clearOwner(ServerPlayer owner) {
        UUID ownerId = owner.getUUID();
        MARKED.values().removeIf(marked -> {
            marked.owners.remove(ownerId);
            return marked.owners.isEmpty();
        });
    }

    /**
     * Clears state at once when the feature or the detonation particles are turned off. Mark
     * particles need no clearing because tick draws them from the live marks.
     */
    public static void onConfigChanged() {
        if (!BelraVikConfig.get().enableGracefulDeath) {
            MARKED.clear();
        }
        if (BelraVikConfig.get().detonationParticlePercent <= 0.0) {
            PARTICLE_BURSTS.clear();
        }
    }

    /**
     * Runs every server tick. Turning the feature off wipes all marks here as well.
     */
    private static void tick() {
        if (!BelraVikConfig.get().enableGracefulDeath) {
            MARKED.clear();
            return;
        }
        int configuredDecay = BelraVikConfig.gracefulDeathDecayTicks();
        int cap = BelraVikConfig.get().gracefulDeathMaxStacks;
        Iterator<MarkedEntity> entities = MARKED.values().iterator();
        while (entities.hasNext()) {
            MarkedEntity marked = entities.next();
            LivingEntity entity = marked.entity;
            // A target that is gone loses every owner's marks at once.
            if (entity == null || entity.isRemoved() || entity.isDeadOrDying()) {
                entities.remove();
                continue;
            }

            long now = entity.level().getGameTime();
            Iterator<Mark> owners = marked.owners.values().iterator();
            int totalStacks = 0;
            while (owners.hasNext()) {
                Mark mark = owners.next();
                // When the decay setting changes, the timer restarts with the new period instead
                // of keeping a deadline set with the old one.
                if (mark.decayTicks != configuredDecay) {
                    mark.decayTicks = configuredDecay;
                    mark.nextDecayAt = now + configuredDecay;
                }
                // Lowers stacks if the cap was reduced after the mark was placed.
                mark.stacks = Math.min(mark.stacks, cap);
                // Frozen marks stay at the cap and keep their deadline one period ahead, so no
                // decay builds up while they are frozen.
                if (mark.hurricaneFrozen) {
                    mark.stacks = cap;
                    mark.decayTicks = configuredDecay;
                    mark.nextDecayAt = now + configuredDecay;
                    totalStacks += mark.stacks;
                    continue;
                }
                if (now >= mark.nextDecayAt) {
                    // Catches up on missed decay steps: one step for reaching the deadline plus
                    // one per further whole period. With period 20, deadline 100 and now 145,
                    // elapsed = 1 + 45/20 = 3, so 5 stacks drop to 2 and the deadline moves to
                    // 160.
                    long elapsed = 1L + (now - mark.nextDecayAt) / mark.decayTicks;
                    // The subtraction is clamped to the current stacks, so the count stops at zero
                    // instead of going negative.
                    mark.stacks -= (int) Math.min(mark.stacks, elapsed);
                    if (mark.stacks <= 0) {
                        owners.remove();
                        continue;
                    }
                    mark.nextDecayAt += elapsed * mark.decayTicks;
                }
                totalStacks += mark.stacks;
            }

            if (marked.owners.isEmpty()) {
                entities.remove();
                continue;
            }
            // Particles reflect the combined stacks of all owners on this target.
            spawnMarkedParticles(entity, totalStacks, now);
        }
    }

    /**
     * Returns how many victims were actually damaged. If stacks or base damage is not positive, it
     * returns 0 and spawns no particles.
     */
    static int explode(ServerLevel level, ServerPlayer owner, ItemStack weapon,
                       double baseWeaponDamage, Vec3 center, int stacks, UUID directTargetId) {
        if (stacks <= 0 || baseWeaponDamage <= 0.0) {
            return 0;
        }

        GracefulDeathDamageSource source = new GracefulDeathDamageSource(owner, weapon);
        // Stacks scale both the damage fraction and the radius. With a 25% bonus and 4 stacks, the
        // fraction is 1.0 and the radius is 4 times the per-stack radius.
        double detonationPercentPerStack = BelraVikConfig.get().gracefulDeathDamageBonusPercent / 100.0;
        double detonationFraction = stacks * detonationPercentPerStack;
        double radius = stacks * BelraVikConfig.get().gracefulDeathRadiusPerStack;
        queueDetonationParticles(level, center, radius, stacks);
        AABB bounds = AABB.ofSize(center, radius * 2.0, radius * 2.0, radius * 2.0);
        // The box query is narrowed to a sphere by measuring from the center to the nearest point
        // of each bounding box. Players are hit only when they were the marked target itself.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, bounds,
                nearby -> canDamage(owner, nearby)
                        && (!(nearby instanceof Player) || nearby.getUUID().equals(directTargetId))
                        && nearby.getBoundingBox().distanceToSqr(center) <= radius * radius);

        int damagedVictims = 0;
        for (LivingEntity victim : victims) {
            // Enchantment bonuses are computed per victim, so Smite and Bane of
            // Arthropods apply according to each victim's type.
            float enchantedDamagePerStack = EnchantmentHelper.modifyDamage(
                    level, weapon, victim, source, (float) baseWeaponDamage);
            float accumulatedWeaponDamage = enchantedDamagePerStack * stacks;
            // Damage grows with the square of the stack count. For example, enchanted damage 8
            // with 4 stacks at 25% per stack gives 8 * 4 * 1.0 = 32.
            float damage = (float) (accumulatedWeaponDamage * detonationFraction);
            if (dealDetonationHit(level, owner, victim, weapon, source, damage)) {
                damagedVictims++;
            }
        }
        return damagedVictims;
    }

    /**
     * Returns whether hurtServer accepted the hit.
     */
    private static boolean dealDetonationHit(ServerLevel level, ServerPlayer owner,
                                             LivingEntity victim, ItemStack weapon,
                                             GracefulDeathDamageSource source, float damage) {
        if (damage <= 0.0f) {
            return false;
        }
        Holder<Enchantment> fireAspect = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FIRE_ASPECT);
        int fireAspectLevel = resolveFireAspectLevel(fireAspect, weapon);
        // The one-second ignition before the hit happens only when the weapon has Fire Aspect and
        // the victim is not already burning. After the hit, the victim is set alight for four
        // seconds per Fire Aspect level.
        if (fireAspectLevel > 0 && !victim.isOnFire()) {
            victim.igniteForSeconds(1.0f);
        }
        // Zeroing the invulnerability window and the remembered last damage lets hurtServer apply
        // the full amount right after another hit, so overlapping explosions on the same victim
        // each land.
        victim.invulnerableTime = 0;
        ((LivingEntityAccess) victim).belraVik$setLastHurt(0.0f);

        // The context is closed in finally, so it is closed even if the hurt call or the
        // post-attack effects throw.
        GracefulDeathDamageContext context = GracefulDeathDamageContext.open(owner);
        boolean dealt;
        try {
            dealt = victim.hurtServer(level, source, damage);
            if (dealt) {
                // Enchantment post-attack effects run only for accepted hits.
                EnchantmentHelper.doPostAttackEffectsWithItemSource(level, victim, source, weapon);
            }
        } finally {
            context.close();
        }
        if (fireAspectLevel > 0) {
            victim.igniteForSeconds(fireAspectLevel * 4.0f);
        }
        return dealt;
    }

    /**
     * Looks up Fire Aspect by holder first, then scans the stack's enchantments by resource key.
     * Returns 0 if neither search finds it.
     */
    private static int resolveFireAspectLevel(Holder<Enchantment> fireAspect, ItemStack weapon) {
        int level = EnchantmentHelper.getItemEnchantmentLevel(fireAspect, weapon);
        if (level > 0) {
            return level;
        }

        for (Holder<Enchantment> enchantment : weapon.getEnchantments().keySet()) {
            if (enchantment.is(Enchantments.FIRE_ASPECT)) {
                return weapon.getEnchantments().getLevel(enchantment);
            }
        }
        return 0;
    }

    /**
     * Works out the attack damage the owner would have with the given stack in the main hand. It
     * uses a detached copy, so the player's own attribute is never changed. Returns 10.0 when the
     * owner has no attack damage attribute.
     */
    static double resolveHeldWeaponDamage(ServerPlayer owner, ItemStack weapon) {
        AttributeInstance actual = owner.getAttribute(Attributes.ATTACK_DAMAGE);
        if (actual == null) {
            return 10.0;
        }
        AttributeInstance resolved = new AttributeInstance(Attributes.ATTACK_DAMAGE, ignored -> {
        });
        // Copies the base value and every modifier from the player's real attribute.
        resolved.replaceFrom(actual);
        // Remove the attack damage modifiers of the currently held main-hand item,
        // keeping all other modifiers, so the supplied weapon's own modifiers can
        // be applied in their place.
        owner.getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (isAttackDamage(attribute)) {
                resolved.removeModifier(modifier.id());
            }
        });
        // Also drop the vanilla base weapon damage modifier if it is still present.
        resolved.removeModifier(Item.BASE_ATTACK_DAMAGE_ID);
        // The weapon's modifiers replace any with the same id, so a Last Blossom held in the off
        // hand is counted as if it were in the main hand.
        weapon.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (isAttackDamage(attribute)) {
                resolved.removeModifier(modifier.id());
                resolved.addTransientModifier(new AttributeModifier(
                        modifier.id(), modifier.amount(), modifier.operation()));
            }
        });
        return resolved.getValue();
    }

    /**
     * Matches either by registry key or by the same attribute object.
     */
    private static boolean isAttackDamage(Holder<Attribute> attribute) {
        return attribute.unwrapKey().equals(Attributes.ATTACK_DAMAGE.unwrapKey())
                || attribute.value() == Attributes.ATTACK_DAMAGE.value();
    }

    /**
     * The main hand takes priority. Returns null when neither hand holds a usable Last Blossom,
     * and detonate then does nothing.
     */
    private static HeldWeapon selectWeapon(ServerPlayer owner) {
        ItemStack main = owner.getMainHandItem();
        if (main.is(ModItems.LAST_BLOSSOM) && LegendaryOnslaughtApi.mayUseAbilities(main)) {
            return new HeldWeapon(main, InteractionHand.MAIN_HAND);
        }
        // An item from the heavens-verdict namespace in the main hand blocks
        // detonation from an off-hand Last Blossom.
        Identifier mainId = BuiltInRegistries.ITEM.getKey(main.getItem());
        if ("heavens-verdict".equals(mainId.getNamespace())) {
            return null;
        }
        ItemStack off = owner.getOffhandItem();
        if (off.is(ModItems.LAST_BLOSSOM) && LegendaryOnslaughtApi.mayUseAbilities(off)) {
            return new HeldWeapon(off, InteractionHand.OFF_HAND);
        }
        return null;
    }

    /**
     * Excludes the owner, dying entities and the owner's tamed animals, then leaves the decision
     * to LegendaryOnslaughtApi.
     */
    private static boolean canDamage(ServerPlayer owner, LivingEntity victim) {
        if (victim == owner || victim.isDeadOrDying()) {
            return false;
        }
        if (victim instanceof TamableAnimal tamable && tamable.isOwnedBy(owner)) {
            return false;
        }
        return LegendaryOnslaughtApi.mayAffect(owner, victim);
    }

    private static void spawnMarkedParticles(LivingEntity entity, int totalStacks, long gameTime) {
        double particlePercent = BelraVikConfig.get().gracefulDeathMarkParticlePercent;
        if (particlePercent <= 0.0) {
            return;
        }

        // The emission interval shrinks as stacks grow: 0 to 3 stacks emit every 7 ticks, 12
        // stacks (12/4 = 3) every 4 ticks, and 20 or more every 2 ticks.
        int interval = Math.max(2, 7 - Math.min(5, totalStacks / 4));
        if (gameTime % interval != 0 || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        RandomSource random = entity.getRandom();
        // The base count is 1 plus half the stacks, capped at 9, so 12 stacks give 7. The config
        // percent then scales it with random rounding.
        int petals = ParticleScaling.stochastic(1 + Math.min(8, totalStacks / 2),
                particlePercent, random);
        AABB box = entity.getBoundingBox();
        for (int i = 0; i < petals; i++) {
            level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                    box.minX + random.nextDouble() * box.getXsize(),
                    box.minY + random.nextDouble() * box.getYsize(),
                    box.minZ + random.nextDouble() * box.getZsize(),
                    1, 0.0, 0.01, 0.0, 0.0);
        }
        // End rods appear only on ticks that are multiples of both 8 and the interval, with at
        // least 4 stacks, numbering min(5, stacks/4) before scaling.
        if (totalStacks >= 4 && gameTime % 8 == 0) {
            int endRods = ParticleScaling.stochastic(Math.min(5, totalStacks / 4),
                    particlePercent, random);
            if (endRods > 0) {
                level.sendParticles(ParticleTypes.END_ROD, box.getCenter().x, box.getCenter().y,
                        box.getCenter().z, endRods, box.getXsize() * 0.35,
                        box.getYsize() * 0.35, box.getZsize() * 0.35, 0.01);
            }
        }
    }

    /**
     * Sends a one-off flash at once and queues the shell. With radius 10 and 4 stacks at 100%,
     * duration = 6 + ceil(2.5) = 9 ticks, samples = 80 + 112 + 100 = 292, and flash = 8.
     */
    private static void queueDetonationParticles(ServerLevel level, Vec3 center, double radius, int stacks) {
        double particlePercent = BelraVikConfig.get().detonationParticlePercent;
        // Duration and sample count grow with the radius but are capped.
        int durationTicks = Math.max(7, Math.min(20, 6 + (int) Math.ceil(radius / 4.0)));
        int totalSamples = ParticleScaling.rounded(Math.min(900,
                80 + stacks * 28 + (int) Math.min(350.0, radius * 10.0)), particlePercent);
        int flashParticles = ParticleScaling.rounded(Math.min(16, 4 + stacks), particlePercent);
        if (flashParticles > 0) {
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, center.x, center.y, center.z,
                    flashParticles, 0.18, 0.18, 0.18, 0.035);
        }
        if (totalSamples > 0) {
            PARTICLE_BURSTS.add(new ParticleBurst(level, center, radius, durationTicks, totalSamples));
        }
    }

    private static void tickParticleBursts(MinecraftServer server) {
        Iterator<ParticleBurst> bursts = PARTICLE_BURSTS.iterator();
        while (bursts.hasNext()) {
            ParticleBurst burst = bursts.next();
            // Bursts whose level belongs to a different server than the one ticking are dropped
            // without drawing.
            if (burst.level.getServer() != server) {
                bursts.remove();
                continue;
            }
            burst.ageTicks++;
            double progress = Math.min(1.0, (double) burst.ageTicks / burst.durationTicks);
            // Ease-out: the shell expands quickly at first, then slows down.
            double easedProgress = 1.0 - Math.pow(1.0 - progress, 2.0);
            // Emits the gap between the cumulative target and what was already sent, so no
            // rounding remainder is lost and the total reaches totalSamples on the last tick. For
            // 292 samples over 9 ticks, tick 1 sends round(32.4) = 32 at about 1 - (8/9)^2 ≈ 0.21
            // of the radius.
            int targetEmitted = (int) Math.round(burst.totalSamples * progress);
            int samplesThisTick = targetEmitted - burst.emittedSamples;
            if (samplesThisTick > 0) {
                spawnDetonationShell(burst, burst.radius * easedProgress, samplesThisTick);
                burst.emittedSamples = targetEmitted;
            }
            if (burst.ageTicks >= burst.durationTicks) {
                bursts.remove();
            }
        }
    }

    /**
     * Normalizing three Gaussian draws gives a uniformly random direction. Each particle lands
     * between 88% and 100% of the shell radius.
     */
    private static void spawnDetonationShell(ParticleBurst burst, double shellRadius, int samples) {
        RandomSource random = burst.random;
        for (int i = 0; i < samples; i++) {
            double x = random.nextGaussian();
            double y = random.nextGaussian();
            double z = random.nextGaussian();
            double length = Math.sqrt(x * x + y * y + z * z);
            // Skips near-zero vectors, which cannot be normalized reliably.
            if (length < 1.0E-6) {
                continue;
            }
            double directionX = x / length;
            double directionY = y / length;
            double directionZ = z / length;
            double localRadius = shellRadius * (0.88 + random.nextDouble() * 0.12);
            double px = burst.center.x + directionX * localRadius;
            double py = burst.center.y + directionY * localRadius;
            double pz = burst.center.z + directionZ * localRadius;
            double speed = 0.035 + random.nextDouble() * 0.055;
            // With a count of 0, sendParticles treats the offsets as a motion direction scaled by
            // speed, so each particle flies outward. Every fourth particle is an end rod.
            burst.level.sendParticles(i % 4 == 0 ? ParticleTypes.END_ROD : ParticleTypes.CHERRY_LEAVES,
                    px, py, pz, 0, directionX, directionY, directionZ, speed);
        }
    }

    /**
     * Holds the marks from any number of owners on one target, plus the latest entity reference
     * seen for it.
     */
    private static final class MarkedEntity {
        private LivingEntity entity;
        private final Map<UUID, Mark> owners = new LinkedHashMap<>();

        private MarkedEntity(LivingEntity entity) {
            this.entity = entity;
        }
    }

    /**
     * One owner's stacks on one target. decayTicks records the period nextDecayAt was scheduled
     * with, so tick can detect a config change; nextDecayAt is the game time of the next stack
     * loss.
     */
    private static final class Mark {
        private int stacks;
        private int decayTicks;
        private long nextDecayAt;
        private boolean hurricaneFrozen;
    }

    private record HeldWeapon(ItemStack stack, InteractionHand hand) {
    }

    /**
     * directTargetId lets explode include a player only when that player was the marked target.
     */
    private record Detonation(Vec3 center, int stacks, UUID directTargetId) {
    }

    /**
     * Tracks one shell animation's progress; each burst has its own random source.
     */
    private static final class ParticleBurst {
        private final ServerLevel level;
        private final Vec3 center;
        private final double radius;
        private final int durationTicks;
        private final int totalSamples;
        private final RandomSource random = RandomSource.create();
        private int ageTicks;
        private int emittedSamples;

        private ParticleBurst(ServerLevel level, Vec3 center, double radius, int durationTicks, int totalSamples) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.durationTicks = durationTicks;
            this.totalSamples = totalSamples;
        }
    }
}
