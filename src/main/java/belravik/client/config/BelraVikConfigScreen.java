/*
 * Builds the Cloth Config editor screen for this mod's settings, editing either the local config
 * or a config held in ServerConfigClientState. create reads one starting BelraVikConfigData,
 * copies it into a per-screen Draft, and registers one entry per setting across six categories;
 * each entry's save consumer writes its value back into that Draft. On save, Cloth Config runs the
 * entries' save consumers and then the saving runnable, which turns the Draft into a fresh record
 * and sends it to ServerConfigClientState.save or to BelraVikConfig.apply followed by
 * BelraVikConfig.save. Draft's fields follow the record constructor's order because toData passes
 * them by position.
 */
package belravik.client.config;

import belravik.config.BelraVikConfig;
import belravik.config.BelraVikConfigData;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds only the static create factory; all per-screen state lives in the Draft that create makes,
 * so the class itself keeps nothing between screens.
 */
public final class BelraVikConfigScreen {
    /**
     * Private so the class is used only through create and never instantiated.
     */
    private BelraVikConfigScreen() {
    }

    /**
     * Returns a new screen on every call; parent is the screen Cloth Config goes back to when this
     * one closes. Each call makes its own Draft, so edits left unsaved in a closed screen never
     * carry over into the next one opened.
     */
    public static Screen create(Screen parent) {
        // Read once and captured by the saving runnable, so the value source, the title key and
        // the save path all stay fixed for the life of this screen even if the client state
        // changes while it is open.
        boolean serverMode = ServerConfigClientState.hasServerConfig();
        // True in local mode no matter what isEditable reports; in server mode it follows
        // isEditable. For example, serverMode true with isEditable false gives editable false: the
        // entries can still be changed on screen, but the saving runnable then sends nothing
        // anywhere.
        boolean editable = !serverMode || ServerConfigClientState.isEditable();
        // The chosen source is read only here, so the screen shows the values as they were when it
        // opened and does not track later changes to either source.
        BelraVikConfigData initial = serverMode ? ServerConfigClientState.getConfig() : BelraVikConfig.snapshot();
        // Every entry below takes its starting value from this Draft and writes its saved value
        // back into it, so it is the only state shared between the entries and the saving
        // runnable.
        Draft draft = new Draft(initial);

        // The title key is chosen by serverMode alone, so a read-only server config gets the same
        // server title as an editable one.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable(serverMode
                        ? "config.last-blossom.title.server"
                        : "config.last-blossom.title.local"));

        // One entry builder serves every category; each start call begins a separate entry, so
        // sharing it carries no state between entries.
        ConfigEntryBuilder entries = builder.entryBuilder();

        // Categories appear as tabs in the order getOrCreateCategory is first called, so moving
        // these blocks changes the tab order.
        ConfigCategory windswept = builder.getOrCreateCategory(Component.translatable("config.last-blossom.category.windswept"));
        // The toggle opens at the draft value, the default value is what the reset button
        // restores, and the save consumer runs only when the user saves, not on each click, so the
        // Draft changes only at save time.
        windswept.addEntry(entries.startBooleanToggle(Component.translatable("config.last-blossom.enable_windswept"), draft.enableWindswept)
                .setDefaultValue(BelraVikConfig.DEFAULT_ENABLE_WINDSWEPT)
                .setSaveConsumer(value -> draft.enableWindswept = value)
                .build());
        // Whole numbers from 1 to 100; the field flags anything outside that range, for example 0
        // or 101, so at least one stack is always required.
        windswept.addEntry(entries.startIntField(Component.translatable("config.last-blossom.windswept_max_stacks"), draft.windsweptMaxStacks)
                .setDefaultValue(BelraVikConfig.DEFAULT_WINDSWEPT_MAX_STACKS)
                .setMin(1)
                .setMax(100)
                .setSaveConsumer(value -> draft.windsweptMaxStacks = value)
                .build());
        // Zero is allowed.
        windswept.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.windswept_speed"), draft.windsweptAttackSpeedPercentPerStack)
                .setDefaultValue(BelraVikConfig.DEFAULT_WINDSWEPT_SPEED_PERCENT)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.windsweptAttackSpeedPercentPerStack = value)
                .build());
        // The 0.1 lower bound keeps the decay time above zero; typing 0 is flagged by the field,
        // while 0.1 and 300 are both accepted.
        windswept.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.windswept_decay"), draft.windsweptDecaySeconds)
                .setDefaultValue(BelraVikConfig.DEFAULT_WINDSWEPT_DECAY_SECONDS)
                .setMin(0.1D)
                .setMax(300.0D)
                .setSaveConsumer(value -> draft.windsweptDecaySeconds = value)
                .build());

        // Second category; it holds five entries, including its own enable toggle, and its
        // particle setting lives in the particles category instead.
        ConfigCategory gracefulDeath = builder.getOrCreateCategory(Component.translatable("config.last-blossom.category.graceful_death"));
        // Independent of the Windswept toggle; each feature is switched on or off on its own.
        gracefulDeath.addEntry(entries.startBooleanToggle(Component.translatable("config.last-blossom.enable_graceful_death"), draft.enableGracefulDeath)
                .setDefaultValue(BelraVikConfig.DEFAULT_ENABLE_GRACEFUL_DEATH)
                .setSaveConsumer(value -> draft.enableGracefulDeath = value)
                .build());
        // Same 1 to 100 whole-number range as the Windswept stack limit; the two limits are set
        // separately and never compared here.
        gracefulDeath.addEntry(entries.startIntField(Component.translatable("config.last-blossom.graceful_death_max_stacks"), draft.gracefulDeathMaxStacks)
                .setDefaultValue(BelraVikConfig.DEFAULT_GRACEFUL_DEATH_MAX_STACKS)
                .setMin(1)
                .setMax(100)
                .setSaveConsumer(value -> draft.gracefulDeathMaxStacks = value)
                .build());
        // Lower bound 0.1 seconds, upper 300, matching the Windswept decay range.
        gracefulDeath.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.graceful_death_decay"), draft.gracefulDeathDecaySeconds)
                .setDefaultValue(BelraVikConfig.DEFAULT_GRACEFUL_DEATH_DECAY_SECONDS)
                .setMin(0.1D)
                .setMax(300.0D)
                .setSaveConsumer(value -> draft.gracefulDeathDecaySeconds = value)
                .build());
        // Bounded to 0.1–5.0.
        gracefulDeath.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.graceful_death_radius"), draft.gracefulDeathRadiusPerStack)
                .setDefaultValue(BelraVikConfig.DEFAULT_GRACEFUL_DEATH_RADIUS_PER_STACK)
                .setMin(0.1D)
                .setMax(5.0D)
                .setSaveConsumer(value -> draft.gracefulDeathRadiusPerStack = value)
                .build());
        // Percent from 0 to 100; 0 is accepted at the low end, so the bonus can be set to nothing.
        gracefulDeath.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.graceful_death_damage_bonus"), draft.gracefulDeathDamageBonusPercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_GRACEFUL_DEATH_DAMAGE_BONUS_PERCENT)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.gracefulDeathDamageBonusPercent = value)
                .build());

        // This category has no enable toggle, unlike Windswept, Graceful Death and Blossom
        // Hurricane; it only holds the two values below.
        ConfigCategory deadlyGale = builder.getOrCreateCategory(Component.translatable("config.last-blossom.category.deadly_gale"));
        // A multiplier bounded from 1.0 to 10.0; because 1.0 is the floor, the setting can never
        // be made lower than one, for example 0.5 is flagged.
        deadlyGale.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.deadly_gale_speed"), draft.deadlyGaleSpeedMultiplier)
                .setDefaultValue(BelraVikConfig.DEFAULT_DEADLY_GALE_SPEED_MULTIPLIER)
                .setMin(1.0D)
                .setMax(10.0D)
                .setSaveConsumer(value -> draft.deadlyGaleSpeedMultiplier = value)
                .build());
        // Range in blocks from 1 to 512; a value such as 0.5 is flagged by the field.
        deadlyGale.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.deadly_gale_range"), draft.deadlyGaleMaxRangeBlocks)
                .setDefaultValue(BelraVikConfig.DEFAULT_DEADLY_GALE_MAX_RANGE_BLOCKS)
                .setMin(1.0D)
                .setMax(512.0D)
                .setSaveConsumer(value -> draft.deadlyGaleMaxRangeBlocks = value)
                .build());

        // Groups six Silk Step settings; its two particle settings are placed in the particles
        // category further down.
        ConfigCategory silkStep = builder.getOrCreateCategory(Component.translatable("config.last-blossom.category.silk_step"));
        // Whole numbers from 0 to 10, so zero charges is an accepted value.
        silkStep.addEntry(entries.startIntField(Component.translatable("config.last-blossom.silk_step_max_charges"), draft.silkStepMaxCharges)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_MAX_CHARGES)
                .setMin(0)
                .setMax(10)
                .setSaveConsumer(value -> draft.silkStepMaxCharges = value)
                .build());
        // Seconds from 0.1 to 300; zero is flagged, so the recharge time always stays positive.
        silkStep.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.silk_step_recharge"), draft.silkStepRechargeSeconds)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_RECHARGE_SECONDS)
                .setMin(0.1D)
                .setMax(300.0D)
                .setSaveConsumer(value -> draft.silkStepRechargeSeconds = value)
                .build());
        // Whole-number level from 0 to 10; 0 is accepted.
        silkStep.addEntry(entries.startIntField(Component.translatable("config.last-blossom.silk_step_speed_level"), draft.silkStepSpeedLevel)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_SPEED_LEVEL)
                .setMin(0)
                .setMax(10)
                .setSaveConsumer(value -> draft.silkStepSpeedLevel = value)
                .build());
        // Seconds from 0 to 300; unlike the recharge time, zero is accepted here.
        silkStep.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.silk_step_speed_duration"), draft.silkStepSpeedDurationSeconds)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_SPEED_DURATION_SECONDS)
                .setMin(0.0D)
                .setMax(300.0D)
                .setSaveConsumer(value -> draft.silkStepSpeedDurationSeconds = value)
                .build());
        // Distance in blocks from 1 to 50; values below one block are flagged.
        silkStep.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.silk_step_distance"), draft.silkStepDistanceBlocks)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_DISTANCE_BLOCKS)
                .setMin(1.0D)
                .setMax(50.0D)
                .setSaveConsumer(value -> draft.silkStepDistanceBlocks = value)
                .build());
        // Plain on or off setting with no range; the reset button restores the default constant.
        silkStep.addEntry(entries.startBooleanToggle(Component.translatable("config.last-blossom.silk_step_invulnerable"), draft.silkStepInvulnerable)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_INVULNERABLE)
                .setSaveConsumer(value -> draft.silkStepInvulnerable = value)
                .build());

        // The largest category with nineteen entries; its particle percentage is kept in the
        // particles category with the other particle settings.
        ConfigCategory blossomHurricane = builder.getOrCreateCategory(Component.translatable("config.last-blossom.category.blossom_hurricane"));
        // Enable toggle for this category, set independently of the other feature toggles.
        blossomHurricane.addEntry(entries.startBooleanToggle(Component.translatable("config.last-blossom.enable_blossom_hurricane"), draft.enableBlossomHurricane)
                .setDefaultValue(BelraVikConfig.DEFAULT_ENABLE_BLOSSOM_HURRICANE)
                .setSaveConsumer(value -> draft.enableBlossomHurricane = value)
                .build());
        // Base radius from 1 to 256 blocks, while the max radius entry below allows 1 to 512; the
        // two are checked separately and never compared against each other here.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_base_radius"), draft.blossomHurricaneBaseRadiusBlocks)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_BASE_RADIUS_BLOCKS)
                .setMin(1.0D)
                .setMax(256.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneBaseRadiusBlocks = value)
                .build());
        // From 0 to 256 blocks, so zero extension is accepted.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_downward_extension"), draft.blossomHurricaneDownwardExtensionBlocks)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_DOWNWARD_EXTENSION_BLOCKS)
                .setMin(0.0D)
                .setMax(256.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneDownwardExtensionBlocks = value)
                .build());
        // Blocks per second from 0.1 to 100; zero is flagged, keeping the expansion speed
        // positive.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_expansion_speed"), draft.blossomHurricaneExpansionSpeedBlocksPerSecond)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_EXPANSION_SPEED_BLOCKS_PER_SECOND)
                .setMin(0.1D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneExpansionSpeedBlocksPerSecond = value)
                .build());
        // Blocks per entity from 0 to 100; zero is accepted.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_radius_per_entity"), draft.blossomHurricaneRadiusPerEntityBlocks)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_RADIUS_PER_ENTITY_BLOCKS)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneRadiusPerEntityBlocks = value)
                .build());
        // Bounded to 1–512 blocks by the field alone; a value below the base radius entry is not
        // rejected by this screen.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_max_radius"), draft.blossomHurricaneMaxRadiusBlocks)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_MAX_RADIUS_BLOCKS)
                .setMin(1.0D)
                .setMax(512.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneMaxRadiusBlocks = value)
                .build());
        // Degrees per second from 0 to 720; this bound is checked on its own and is not compared
        // with the max orbit speed entry.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_min_orbit_speed"), draft.blossomHurricaneMinOrbitDegreesPerSecond)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_MIN_ORBIT_DEGREES_PER_SECOND)
                .setMin(0.0D)
                .setMax(720.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneMinOrbitDegreesPerSecond = value)
                .build());
        // Same 0 to 720 range as the min orbit speed; each of the two fields validates only its
        // own value.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_max_orbit_speed"), draft.blossomHurricaneMaxOrbitDegreesPerSecond)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_MAX_ORBIT_DEGREES_PER_SECOND)
                .setMin(0.0D)
                .setMax(720.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneMaxOrbitDegreesPerSecond = value)
                .build());
        // Percent from 0 to 100.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_vertical_wander_intensity"), draft.blossomHurricaneVerticalWanderIntensityPercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_INTENSITY_PERCENT)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneVerticalWanderIntensityPercent = value)
                .build());
        // Blocks per second from 0 to 100; zero is accepted.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_vertical_wander_speed"), draft.blossomHurricaneVerticalWanderSpeedBlocksPerSecond)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_SPEED_BLOCKS_PER_SECOND)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneVerticalWanderSpeedBlocksPerSecond = value)
                .build());
        // Seconds from 0 to 30, so a zero fade is accepted.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_fade"), draft.blossomHurricaneFadeSeconds)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_FADE_SECONDS)
                .setMin(0.0D)
                .setMax(30.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneFadeSeconds = value)
                .build());
        // Percent from 10 to 400, the only hurricane percentage with a non-zero floor besides wind
        // scale; for example 5 is flagged while 10 and 400 are accepted.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_orbit_intensity"), draft.blossomHurricaneOrbitIntensityPercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_ORBIT_INTENSITY_PERCENT)
                .setMin(10.0D)
                .setMax(400.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneOrbitIntensityPercent = value)
                .build());
        // Percent from 0 to 100.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_radial_wander"), draft.blossomHurricaneRadialWanderPercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_PERCENT)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneRadialWanderPercent = value)
                .build());
        // Blocks per second from 0 to 100.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_radial_wander_speed"), draft.blossomHurricaneRadialWanderSpeedBlocksPerSecond)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_SPEED_BLOCKS_PER_SECOND)
                .setMin(0.0D)
                .setMax(100.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneRadialWanderSpeedBlocksPerSecond = value)
                .build());
        // Multiplier from 0.0 to 5.0; unlike the Deadly Gale speed multiplier, zero is accepted
        // here.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_release_momentum"), draft.blossomHurricaneReleaseMomentumMultiplier)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_RELEASE_MOMENTUM_MULTIPLIER)
                .setMin(0.0D)
                .setMax(5.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneReleaseMomentumMultiplier = value)
                .build());
        // Whole number of layers from 0 to 24, so zero layers is an accepted value.
        blossomHurricane.addEntry(entries.startIntField(Component.translatable("config.last-blossom.blossom_hurricane_wind_layers"), draft.blossomHurricaneWindLayerCount)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_WIND_LAYER_COUNT)
                .setMin(0)
                .setMax(24)
                .setSaveConsumer(value -> draft.blossomHurricaneWindLayerCount = value)
                .build());
        // Percent from 10 to 300; values under 10, such as 0, are flagged.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_wind_scale"), draft.blossomHurricaneWindScalePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_WIND_SCALE_PERCENT)
                .setMin(10.0D)
                .setMax(300.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneWindScalePercent = value)
                .build());
        // Percent from 0 to 50, a narrower cap than the other hurricane percentages.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_wind_offset"), draft.blossomHurricaneWindOffsetPercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_WIND_OFFSET_PERCENT)
                .setMin(0.0D)
                .setMax(50.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneWindOffsetPercent = value)
                .build());
        // Degrees per second from 0 to 720, the same range as the two orbit speed entries.
        blossomHurricane.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_wind_spin"), draft.blossomHurricaneWindSpinDegreesPerSecond)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_WIND_SPIN_DEGREES_PER_SECOND)
                .setMin(0.0D)
                .setMax(720.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneWindSpinDegreesPerSecond = value)
                .build());

        // Collects the particle settings of every feature in one tab; all eight entries share the
        // range 0 to 200 percent, so 0 and 200 are both accepted and 250 is flagged.
        ConfigCategory particles = builder.getOrCreateCategory(Component.translatable("config.last-blossom.category.particles"));
        // The particle entries write to draft fields that sit among the feature fields, since
        // Draft follows the record's order rather than this screen's layout.
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.windswept_particles"), draft.windsweptParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_WINDSWEPT_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.windsweptParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.graceful_death_mark_particles"), draft.gracefulDeathMarkParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_GRACEFUL_DEATH_MARK_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.gracefulDeathMarkParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.detonation_particles"), draft.detonationParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_DETONATION_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.detonationParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.silk_step_particles"), draft.silkStepParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.silkStepParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.silk_step_speed_particles"), draft.silkStepSpeedParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_SILK_STEP_SPEED_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.silkStepSpeedParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.deadly_gale_trail_particles"), draft.deadlyGaleTrailParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_DEADLY_GALE_TRAIL_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.deadlyGaleTrailParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.deadly_gale_return_particles"), draft.deadlyGaleReturnBurstParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_DEADLY_GALE_RETURN_BURST_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.deadlyGaleReturnBurstParticlePercent = value)
                .build());
        particles.addEntry(entries.startDoubleField(Component.translatable("config.last-blossom.blossom_hurricane_particles"), draft.blossomHurricaneParticlePercent)
                .setDefaultValue(BelraVikConfig.DEFAULT_BLOSSOM_HURRICANE_PARTICLE_PERCENT)
                .setMin(0.0D)
                .setMax(200.0D)
                .setSaveConsumer(value -> draft.blossomHurricaneParticlePercent = value)
                .build());

        // Runs after the entries' save consumers have written into the Draft, so by the time this
        // lambda runs the Draft holds every value shown on screen.
        builder.setSavingRunnable(() -> {
            // A new record is built on every save, so a second save from the same screen builds
            // another record from the same Draft.
            BelraVikConfigData updated = draft.toData();
            // Uses the serverMode captured when the screen was built, so a screen opened for a
            // server config never writes to the local config, and the reverse.
            if (serverMode) {
                // When the server config is not editable this branch does nothing, so the edits
                // are dropped and neither the server state nor the local config changes.
                if (editable) {
                    // Only server mode with editing allowed reaches this call.
                    ServerConfigClientState.save(updated);
                }
            } else {
                // apply runs first and save second; save takes no argument, so the new values can
                // reach it only through what apply changed, and swapping these two calls would
                // change what save sees.
                BelraVikConfig.apply(updated);
                // Reached only in local mode, so editing a server config never writes the local
                // config.
                BelraVikConfig.save();
            }
        });

        // Builds the screen with every category, entry and the saving runnable registered above;
        // entries added after this call would not appear.
        return builder.build();
    }

    /**
     * A mutable mirror of BelraVikConfigData for the screen's save consumers to write into. It
     * lives only as long as one screen.
     */
    private static final class Draft {
        /**
         * Each field mirrors the record component of the same name, declared in the record
         * constructor's order; adding a setting needs a field here, a line in the constructor, an
         * argument in toData at the matching position, and an entry in create.
         */
        private boolean enableWindswept;
        private int windsweptMaxStacks;
        private double windsweptAttackSpeedPercentPerStack;
        private double windsweptDecaySeconds;
        private boolean enableGracefulDeath;
        private int gracefulDeathMaxStacks;
        private double gracefulDeathDecaySeconds;
        private double gracefulDeathRadiusPerStack;
        private double gracefulDeathDamageBonusPercent;
        /**
         * The particle fields are interleaved with the feature fields because the order follows
         * the record constructor, not the category layout of the screen.
         */
        private double windsweptParticlePercent;
        private double gracefulDeathMarkParticlePercent;
        private double detonationParticlePercent;
        private int silkStepSpeedLevel;
        private double silkStepSpeedDurationSeconds;
        private double silkStepDistanceBlocks;
        private boolean silkStepInvulnerable;
        private double silkStepParticlePercent;
        private double silkStepSpeedParticlePercent;
        /**
         * The charge and recharge fields come after the speed and particle fields for the same
         * reason: they must line up with the record's constructor parameters.
         */
        private int silkStepMaxCharges;
        private double silkStepRechargeSeconds;
        private double deadlyGaleSpeedMultiplier;
        private double deadlyGaleMaxRangeBlocks;
        private double deadlyGaleTrailParticlePercent;
        private double deadlyGaleReturnBurstParticlePercent;
        private boolean enableBlossomHurricane;
        private double blossomHurricaneBaseRadiusBlocks;
        private double blossomHurricaneDownwardExtensionBlocks;
        private double blossomHurricaneExpansionSpeedBlocksPerSecond;
        private double blossomHurricaneRadiusPerEntityBlocks;
        private double blossomHurricaneMaxRadiusBlocks;
        private double blossomHurricaneMinOrbitDegreesPerSecond;
        private double blossomHurricaneMaxOrbitDegreesPerSecond;
        private double blossomHurricaneVerticalWanderIntensityPercent;
        private double blossomHurricaneVerticalWanderSpeedBlocksPerSecond;
        private double blossomHurricaneFadeSeconds;
        /**
         * Kept among the other hurricane fields here even though its entry sits in the particles
         * category, because toData needs it at this position.
         */
        private double blossomHurricaneParticlePercent;
        private double blossomHurricaneOrbitIntensityPercent;
        private double blossomHurricaneRadialWanderPercent;
        private double blossomHurricaneRadialWanderSpeedBlocksPerSecond;
        private double blossomHurricaneReleaseMomentumMultiplier;
        private int blossomHurricaneWindLayerCount;
        private double blossomHurricaneWindScalePercent;
        private double blossomHurricaneWindOffsetPercent;
        private double blossomHurricaneWindSpinDegreesPerSecond;

        /**
         * Copies every component of the record.
         */
        private Draft(BelraVikConfigData data) {
            // Copies each value through its named accessor, so the order of these assignments does
            // not matter, unlike the argument order in toData.
            this.enableWindswept = data.enableWindswept();
            this.windsweptMaxStacks = data.windsweptMaxStacks();
            this.windsweptAttackSpeedPercentPerStack = data.windsweptAttackSpeedPercentPerStack();
            this.windsweptDecaySeconds = data.windsweptDecaySeconds();
            this.enableGracefulDeath = data.enableGracefulDeath();
            this.gracefulDeathMaxStacks = data.gracefulDeathMaxStacks();
            this.gracefulDeathDecaySeconds = data.gracefulDeathDecaySeconds();
            this.gracefulDeathRadiusPerStack = data.gracefulDeathRadiusPerStack();
            this.gracefulDeathDamageBonusPercent = data.gracefulDeathDamageBonusPercent();
            this.windsweptParticlePercent = data.windsweptParticlePercent();
            this.gracefulDeathMarkParticlePercent = data.gracefulDeathMarkParticlePercent();
            this.detonationParticlePercent = data.detonationParticlePercent();
            this.silkStepSpeedLevel = data.silkStepSpeedLevel();
            this.silkStepSpeedDurationSeconds = data.silkStepSpeedDurationSeconds();
            this.silkStepDistanceBlocks = data.silkStepDistanceBlocks();
            this.silkStepInvulnerable = data.silkStepInvulnerable();
            this.silkStepParticlePercent = data.silkStepParticlePercent();
            this.silkStepSpeedParticlePercent = data.silkStepSpeedParticlePercent();
            this.silkStepMaxCharges = data.silkStepMaxCharges();
            this.silkStepRechargeSeconds = data.silkStepRechargeSeconds();
            this.deadlyGaleSpeedMultiplier = data.deadlyGaleSpeedMultiplier();
            this.deadlyGaleMaxRangeBlocks = data.deadlyGaleMaxRangeBlocks();
            this.deadlyGaleTrailParticlePercent = data.deadlyGaleTrailParticlePercent();
            this.deadlyGaleReturnBurstParticlePercent = data.deadlyGaleReturnBurstParticlePercent();
            this.enableBlossomHurricane = data.enableBlossomHurricane();
            this.blossomHurricaneBaseRadiusBlocks = data.blossomHurricaneBaseRadiusBlocks();
            this.blossomHurricaneDownwardExtensionBlocks = data.blossomHurricaneDownwardExtensionBlocks();
            this.blossomHurricaneExpansionSpeedBlocksPerSecond = data.blossomHurricaneExpansionSpeedBlocksPerSecond();
            this.blossomHurricaneRadiusPerEntityBlocks = data.blossomHurricaneRadiusPerEntityBlocks();
            this.blossomHurricaneMaxRadiusBlocks = data.blossomHurricaneMaxRadiusBlocks();
            this.blossomHurricaneMinOrbitDegreesPerSecond = data.blossomHurricaneMinOrbitDegreesPerSecond();
            this.blossomHurricaneMaxOrbitDegreesPerSecond = data.blossomHurricaneMaxOrbitDegreesPerSecond();
            this.blossomHurricaneVerticalWanderIntensityPercent = data.blossomHurricaneVerticalWanderIntensityPercent();
            this.blossomHurricaneVerticalWanderSpeedBlocksPerSecond = data.blossomHurricaneVerticalWanderSpeedBlocksPerSecond();
            this.blossomHurricaneFadeSeconds = data.blossomHurricaneFadeSeconds();
            this.blossomHurricaneParticlePercent = data.blossomHurricaneParticlePercent();
            this.blossomHurricaneOrbitIntensityPercent = data.blossomHurricaneOrbitIntensityPercent();
            this.blossomHurricaneRadialWanderPercent = data.blossomHurricaneRadialWanderPercent();
            this.blossomHurricaneRadialWanderSpeedBlocksPerSecond = data.blossomHurricaneRadialWanderSpeedBlocksPerSecond();
            this.blossomHurricaneReleaseMomentumMultiplier = data.blossomHurricaneReleaseMomentumMultiplier();
            this.blossomHurricaneWindLayerCount = data.blossomHurricaneWindLayerCount();
            this.blossomHurricaneWindScalePercent = data.blossomHurricaneWindScalePercent();
            this.blossomHurricaneWindOffsetPercent = data.blossomHurricaneWindOffsetPercent();
            this.blossomHurricaneWindSpinDegreesPerSecond = data.blossomHurricaneWindSpinDegreesPerSecond();
        }

        /**
         * Builds the record by position only; swapping two arguments of the same type, for example
         * windsweptDecaySeconds and windsweptAttackSpeedPercentPerStack, would still compile but
         * would store each value in the other setting.
         */
        private BelraVikConfigData toData() {
            // Every argument comes from the Draft as last written by the save consumers; the Draft
            // is not reset afterwards, so it keeps holding the saved values while the screen stays
            // open.
            return new BelraVikConfigData(
                    this.enableWindswept,
                    this.windsweptMaxStacks,
                    this.windsweptAttackSpeedPercentPerStack,
                    this.windsweptDecaySeconds,
                    this.enableGracefulDeath,
                    this.gracefulDeathMaxStacks,
                    this.gracefulDeathDecaySeconds,
                    this.gracefulDeathRadiusPerStack,
                    this.gracefulDeathDamageBonusPercent,
                    this.windsweptParticlePercent,
                    this.gracefulDeathMarkParticlePercent,
                    this.detonationParticlePercent,
                    this.silkStepSpeedLevel,
                    this.silkStepSpeedDurationSeconds,
                    this.silkStepDistanceBlocks,
                    this.silkStepInvulnerable,
                    this.silkStepParticlePercent,
                    this.silkStepSpeedParticlePercent,
                    this.silkStepMaxCharges,
                    this.silkStepRechargeSeconds,
                    this.deadlyGaleSpeedMultiplier,
                    this.deadlyGaleMaxRangeBlocks,
                    this.deadlyGaleTrailParticlePercent,
                    this.deadlyGaleReturnBurstParticlePercent,
                    this.enableBlossomHurricane,
                    this.blossomHurricaneBaseRadiusBlocks,
                    this.blossomHurricaneDownwardExtensionBlocks,
                    this.blossomHurricaneExpansionSpeedBlocksPerSecond,
                    this.blossomHurricaneRadiusPerEntityBlocks,
                    this.blossomHurricaneMaxRadiusBlocks,
                    this.blossomHurricaneMinOrbitDegreesPerSecond,
                    this.blossomHurricaneMaxOrbitDegreesPerSecond,
                    this.blossomHurricaneVerticalWanderIntensityPercent,
                    this.blossomHurricaneVerticalWanderSpeedBlocksPerSecond,
                    this.blossomHurricaneFadeSeconds,
                    this.blossomHurricaneParticlePercent,
                    this.blossomHurricaneOrbitIntensityPercent,
                    this.blossomHurricaneRadialWanderPercent,
                    this.blossomHurricaneRadialWanderSpeedBlocksPerSecond,
                    this.blossomHurricaneReleaseMomentumMultiplier,
                    this.blossomHurricaneWindLayerCount,
                    this.blossomHurricaneWindScalePercent,
                    this.blossomHurricaneWindOffsetPercent,
                    this.blossomHurricaneWindSpinDegreesPerSecond);
        }
    }
}
