/*
 * Tracks Windswept stacks for each player on the server, in a concurrent map keyed by UUID, and
 * shows them as an attack-speed modifier, a status effect and particles. An end-of-tick handler
 * matches each online player's state to the current config. It drops stacks as decay intervals
 * pass and refreshes what the player sees; while BlossomHurricaneManager reports channeling,
 * stacks stay at the cap. save and load carry the stack count and remaining ticks through player
 * data. load and resume mark the state offline so the next tick rebuilds the absolute deadline
 * from the stored remaining ticks.
 */
package belravik.special;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import belravik.BelraVik;
import belravik.config.BelraVikConfig;
import belravik.effect.ModEffects;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Server-owned Windswept stacks, with the remaining decay time kept across saves. */
public final class WindsweptManager {
    /**
     * Player-data keys written by save and read by load; save discards both when there is nothing
     * to keep, so stale values do not survive.
     */
    private static final String NBT_STACKS = "BelraVikWindsweptStacks";
    private static final String NBT_REMAINING = "BelraVikWindsweptRemaining";
    private static final Identifier ATTACK_SPEED_MODIFIER_ID =
            BelraVik.id("windswept_attack_speed");
    /**
     * Shared by the tick handler, the connection callbacks and the public entry points, so it uses
     * a concurrent map.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private WindsweptManager() {
    }

    /**
     * Registers the tick, disconnect and join handlers; calling it again would register them a
     * second time.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // When the feature is disabled, the state and presentation are wiped once; the isEmpty
            // check stops this from repeating on every tick.
            if (!BelraVikConfig.get().enableWindswept) {
                if (!STATES.isEmpty()) {
                    clearAll(server);
                }
                return;
            }

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                State state = STATES.get(player.getUUID());
                // Players without state have any leftover modifier or effect stripped on each
                // tick.
                if (state == null) {
                    removePresentation(player);
                    continue;
                }
                if (player.isDeadOrDying()) {
                    clear(player);
                    continue;
                }

                long now = player.level().getGameTime();
                boolean refreshEffect = false;
                // An offline state has no valid deadline, so one is rebuilt from the stored time
                // left: remainingTicks 40 at game time 1000 gives nextDecayAt 1040.
                if (!state.online) {
                    state.nextDecayAt = now + Math.max(1, state.remainingTicks);
                    state.online = true;
                    refreshEffect = true;
                }

                int configuredTicks = BelraVikConfig.windsweptDecayTicks();
                // A changed decay setting restarts a full interval from now instead of rescaling
                // the time already elapsed.
                if (state.decayTicks != configuredTicks) {
                    state.decayTicks = configuredTicks;
                    state.nextDecayAt = now + configuredTicks;
                    refreshEffect = true;
                }
                int cap = BelraVikConfig.get().windsweptMaxStacks;
                // Lowering the configured cap takes effect here, even for players who gain no new
                // stacks.
                if (state.stacks > cap) {
                    state.stacks = cap;
                    refreshEffect = true;
                }

                // While channeling, stacks are forced to the cap and the timer is reset on every
                // tick, so no decay happens until channeling ends.
                if (BlossomHurricaneManager.isChanneling(player)) {
                    if (state.stacks != cap) {
                        state.stacks = cap;
                        refreshEffect = true;
                    }
                    state.decayTicks = configuredTicks;
                    state.remainingTicks = configuredTicks;
                    state.nextDecayAt = now + configuredTicks;
                    state.online = true;
                    applyPresentation(player, state, true);
                    spawnParticles(player, state.stacks, now);
                    continue;
                }

                if (now >= state.nextDecayAt) {
                    // One stack is lost per elapsed decay interval, catching up on any missed ones.
                    long elapsed = 1L + (now - state.nextDecayAt) / state.decayTicks;
                    // Worked example: decayTicks 20, nextDecayAt 100 and now 145 give elapsed = 1
                    // + 45/20 = 3, so three stacks are lost; min keeps the count from going below
                    // zero.
                    state.stacks -= (int) Math.min(state.stacks, elapsed);
                    if (state.stacks <= 0) {
                        clear(player);
                        continue;
                    }
                    // Advancing by whole intervals keeps the original phase: 100 + 3*20 = 160, the
                    // first deadline after 145.
                    state.nextDecayAt += elapsed * state.decayTicks;
                    refreshEffect = true;
                }

                // Kept current so the effect duration set in applyPresentation matches the time
                // left until the next decay; it is never less than 1.
                state.remainingTicks = (int) Math.max(1L, state.nextDecayAt - now);
                applyPresentation(player, state, refreshEffect);
                spawnParticles(player, state.stacks, now);
            }
        });

        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> pause(handler.player));
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> resume(handler.player));
    }

    public static void addStack(ServerPlayer player) {
        addStacks(player, 1);
    }

    /**
     * Ignores a non-positive amount, a disabled feature or a dead player. Each gain clamps to the
     * cap and restarts a full decay interval, so with a cap of 10, adding 3 to 9 stacks gives 10.
     */
    public static void addStacks(ServerPlayer player, int amount) {
        if (amount <= 0 || !BelraVikConfig.get().enableWindswept || player.isDeadOrDying()) {
            return;
        }
        int decayTicks = BelraVikConfig.windsweptDecayTicks();
        long now = player.level().getGameTime();
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        state.stacks = Math.min(
                BelraVikConfig.get().windsweptMaxStacks, state.stacks + amount);
        state.decayTicks = decayTicks;
        state.remainingTicks = decayTicks;
        state.nextDecayAt = now + decayTicks;
        state.online = true;
        applyPresentation(player, state, true);
    }

    /**
     * Clamps to the current cap because the config may have been lowered before the next tick
     * reconciles the state; returns 0 for a null player.
     */
    public static int getStacks(ServerPlayer player) {
        if (player == null || !BelraVikConfig.get().enableWindswept) {
            return 0;
        }
        State state = STATES.get(player.getUUID());
        if (state == null) {
            return 0;
        }
        return Math.max(0, Math.min(state.stacks, BelraVikConfig.get().windsweptMaxStacks));
    }

    /**
     * Spends every stack at once by removing the state and the presentation. If the feature is
     * disabled or the player is dying, it returns 0 and leaves the state in place.
     */
    public static int consumeAll(ServerPlayer player) {
        if (!BelraVikConfig.get().enableWindswept || player.isDeadOrDying()) {
            return 0;
        }
        State state = STATES.remove(player.getUUID());
        if (state == null || state.stacks <= 0) {
            return 0;
        }
        removePresentation(player);
        return Math.min(state.stacks, BelraVikConfig.get().windsweptMaxStacks);
    }

    public static void save(ServerPlayer player, ValueOutput output) {
        State state = STATES.get(player.getUUID());
        if (state == null || state.stacks <= 0 || !BelraVikConfig.get().enableWindswept) {
            output.discard(NBT_STACKS);
            output.discard(NBT_REMAINING);
            return;
        }
        // While online, the time left is worked out from the deadline. While offline, the value
        // set by load or pause is already correct and is written as it is.
        if (state.online) {
            state.remainingTicks = (int) Math.max(
                    1L, state.nextDecayAt - player.level().getGameTime());
        }
        output.putInt(NBT_STACKS, state.stacks);
        output.putInt(NBT_REMAINING, state.remainingTicks);
    }

    /**
     * Builds a fresh offline state, replacing any earlier one. Stacks are clamped to the current
     * cap, and a missing remaining value defaults to a full decay interval.
     */
    public static void load(ServerPlayer player, ValueInput input) {
        if (!BelraVikConfig.get().enableWindswept) {
            STATES.remove(player.getUUID());
            return;
        }
        int stacks = Math.min(
                BelraVikConfig.get().windsweptMaxStacks,
                input.getIntOr(NBT_STACKS, 0));
        if (stacks <= 0) {
            STATES.remove(player.getUUID());
            return;
        }
        State state = new State();
        state.stacks = stacks;
        state.decayTicks = BelraVikConfig.windsweptDecayTicks();
        state.remainingTicks = Math.max(1, input.getIntOr(NBT_REMAINING, state.decayTicks));
        state.online = false;
        STATES.put(player.getUUID(), state);
    }

    public static void clear(ServerPlayer player) {
        STATES.remove(player.getUUID());
        removePresentation(player);
    }

    /**
     * Only disabling is handled here; other setting changes are picked up by the next tick.
     */
    public static void onConfigChanged(MinecraftServer server) {
        if (!BelraVikConfig.get().enableWindswept) {
            clearAll(server);
        }
    }

    private static void clearAll(MinecraftServer server) {
        STATES.clear();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            removePresentation(player);
        }
    }

    /**
     * Turns the absolute deadline into a relative time left, so time spent disconnected does not
     * count toward decay.
     */
    private static void pause(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        // When not online, remainingTicks already holds the value set by load, and nextDecayAt is
        // not valid.
        if (state == null || !state.online) {
            return;
        }
        state.remainingTicks = (int) Math.max(
                1L, state.nextDecayAt - player.level().getGameTime());
        state.online = false;
    }

    // The next tick restarts the decay timer from the stored remaining ticks.
    private static void resume(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        if (state != null) {
            state.online = false;
        }
    }

    /**
     * The modifier is rebuilt only when the stack count or the per-stack fraction differs from
     * what was last applied; the -1 starting values force the first call to apply it.
     */
    private static void applyPresentation(
            ServerPlayer player, State state, boolean refreshEffect) {
        AttributeInstance attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        double perStack =
                BelraVikConfig.get().windsweptAttackSpeedPercentPerStack / 100.0;
        if (attackSpeed != null
                && (state.presentedStacks != state.stacks
                        || Double.compare(
                                        state.presentedSpeedPerStack, perStack)
                                != 0)) {
            attackSpeed.removeModifier(ATTACK_SPEED_MODIFIER_ID);
            if (state.stacks > 0 && perStack > 0.0) {
                // ADD_MULTIPLIED_TOTAL scales the final attack speed: 4 stacks at 5% per stack
                // give 0.2, or 1.2 times the speed. A transient modifier is not saved with the
                // player, so load and the tick re-create it.
                attackSpeed.addTransientModifier(new AttributeModifier(
                        ATTACK_SPEED_MODIFIER_ID,
                        state.stacks * perStack,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            state.presentedStacks = state.stacks;
            state.presentedSpeedPerStack = perStack;
        }

        // The effect is re-added when a refresh is requested or when it has gone missing. Its
        // amplifier is stacks - 1 and its duration is the time left until the next decay.
        if (refreshEffect || !player.hasEffect(ModEffects.WINDSWEPT)) {
            player.removeEffect(ModEffects.WINDSWEPT);
            player.addEffect(new MobEffectInstance(
                    ModEffects.WINDSWEPT,
                    Math.max(1, state.remainingTicks),
                    state.stacks - 1,
                    false,
                    false,
                    true));
        }
    }

    private static void removePresentation(ServerPlayer player) {
        AttributeInstance attackSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed != null) {
            attackSpeed.removeModifier(ATTACK_SPEED_MODIFIER_ID);
        }
        player.removeEffect(ModEffects.WINDSWEPT);
    }

    private static void spawnParticles(
            ServerPlayer player, int stacks, long gameTime) {
        double particlePercent = BelraVikConfig.get().windsweptParticlePercent;
        if (particlePercent <= 0.0) {
            return;
        }
        // The spawn interval shortens as stacks grow: 0-3 stacks give every 7 ticks, 8 stacks give
        // 7 - 2 = 5, and 20 or more give 2.
        int interval = Math.max(2, 7 - Math.min(5, stacks / 4));
        if (gameTime % interval != 0) {
            return;
        }

        ServerLevel level = player.level();
        RandomSource random = player.getRandom();
        // The base count of 1 plus one for every four stacks (up to 6) is passed through
        // ParticleScaling.stochastic with the configured percentage.
        int count = ParticleScaling.stochastic(
                1 + Math.min(5, stacks / 4), particlePercent, random);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Places each leaf on a ring with a radius of 0.30 to 0.46 blocks around the player,
            // at a height of 0.10 to 1.45 blocks.
            double radius = 0.30 + random.nextDouble() * 0.16;
            level.sendParticles(
                    ParticleTypes.CHERRY_LEAVES,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + 0.10 + random.nextDouble() * 1.35,
                    player.getZ() + Math.sin(angle) * radius,
                    1, 0.0, 0.01, 0.0, 0.0);
        }
        // From 8 stacks, every 8th tick also adds end-rod particles, stacks/8 of them up to 3,
        // before scaling.
        if (stacks >= 8 && gameTime % 8 == 0) {
            int endRods = ParticleScaling.stochastic(
                    Math.min(3, stacks / 8), particlePercent, random);
            if (endRods > 0) {
                level.sendParticles(
                        ParticleTypes.END_ROD,
                        player.getX(),
                        player.getY() + 0.70,
                        player.getZ(),
                        endRods, 0.30, 0.45, 0.30, 0.01);
            }
        }
    }

    private static final class State {
        private int stacks;
        private int decayTicks;
        private int remainingTicks;
        /**
         * An absolute game-time deadline that is meaningful only while online is true.
         */
        private long nextDecayAt;
        private boolean online;
        /**
         * The stack count and per-stack fraction last applied to the attribute modifier, which
         * applyPresentation compares against.
         */
        private int presentedStacks = -1;
        private double presentedSpeedPerStack = -1.0D;
    }
}
