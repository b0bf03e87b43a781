/*
 * Holds every tunable value for three talents in one shared, mutable static instance, stored as
 * pretty-printed JSON in the loader's config directory. load() reads that file with Gson, fills in
 * defaults for a fixed list of keys absent from the text, then clamps and writes it back. save(),
 * snapshot() and apply() each run sanitize(), so the values they write, copy out or store stay
 * within range and keep the cross-field rules. snapshot() copies all fields positionally into a
 * BelraVikConfigData, and apply() copies one back into the live instance without saving it. Other
 * code reads values through get() or through the tick helpers, which turn seconds into game ticks
 * at 20 per second.
 */
package belravik.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import belravik.BelraVik;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 最后的花苞配置
 * 所有可调数值集中在此；JSON 文件生成在配置目录下的 last-blossom.json
 */
public final class BelraVikConfig {

    // ====== 天赋开关与数值 ======
    public boolean enableWindswept = DEFAULT_ENABLE_WINDSWEPT; // 启用疾风
    /**
     * Public field names double as JSON keys when Gson reads and writes, so renaming one makes
     * existing files lose that value; sanitize() keeps this in 1 to 100.
     */
    public int windsweptMaxStacks = DEFAULT_WINDSWEPT_MAX_STACKS; // 疾风最大层数
    public double windsweptAttackSpeedPercentPerStack = DEFAULT_WINDSWEPT_SPEED_PERCENT; // 每层攻速提升百分比
    /**
     * Read through windsweptDecayTicks(), never directly in ticks; sanitize() keeps it in 0.1 to
     * 300 seconds.
     */
    public double windsweptDecaySeconds = DEFAULT_WINDSWEPT_DECAY_SECONDS; // 疾风衰减时间（秒）

    public boolean enableGracefulDeath = DEFAULT_ENABLE_GRACEFUL_DEATH; // 启用死亡标记
    /**
     * Kept in 1 to 100 by sanitize(), like the windswept stack cap.
     */
    public int gracefulDeathMaxStacks = DEFAULT_GRACEFUL_DEATH_MAX_STACKS; // 死标最大层数
    public double gracefulDeathDecaySeconds = DEFAULT_GRACEFUL_DEATH_DECAY_SECONDS; // 死标衰减时间（秒）
    /**
     * Kept in 0.1 to 5.0 blocks.
     */
    public double gracefulDeathRadiusPerStack = DEFAULT_GRACEFUL_DEATH_RADIUS_PER_STACK; // 每层死标的半径（方块）
    public double gracefulDeathDamageBonusPercent = DEFAULT_GRACEFUL_DEATH_DAMAGE_BONUS_PERCENT; // 每层死标增伤百分比
    public double windsweptParticlePercent = DEFAULT_WINDSWEPT_PARTICLE_PERCENT; // 疾风粒子表现强度百分比
    public double gracefulDeathMarkParticlePercent = DEFAULT_GRACEFUL_DEATH_MARK_PARTICLE_PERCENT; // 死标粒子表现强度百分比
    public double detonationParticlePercent = DEFAULT_DETONATION_PARTICLE_PERCENT; // 引爆爆发粒子强度百分比

    // ====== 天赋技能（银丝步）数值 ======
    public int silkStepSpeedLevel = DEFAULT_SILK_STEP_SPEED_LEVEL; // 银丝移动增益等级
    /**
     * Zero seconds is allowed by sanitize(); it is one of the six values reset together when the
     * dodge distance is exactly 0.0.
     */
    public double silkStepSpeedDurationSeconds = DEFAULT_SILK_STEP_SPEED_DURATION_SECONDS; // 银丝移动增益持续时间（秒）
    /**
     * Exactly 0.0 here makes sanitize() restore this value and five related silk-step values to
     * their defaults; any other value is clamped to 1 to 50 blocks.
     */
    public double silkStepDistanceBlocks = DEFAULT_SILK_STEP_DISTANCE_BLOCKS; // 银丝闪避最远移动距离（方块）
    public boolean silkStepInvulnerable = DEFAULT_SILK_STEP_INVULNERABLE; // 银丝闪避期间是否免疫伤害
    public double silkStepParticlePercent = DEFAULT_SILK_STEP_PARTICLE_PERCENT; // 银丝闪避路径粒子表现强度（百分比）
    public double silkStepSpeedParticlePercent = DEFAULT_SILK_STEP_SPEED_PARTICLE_PERCENT; // 银丝移动增益期间穿行粒子表现强度（百分比）
    /**
     * Zero is allowed by the clamp to 0 to 10; load() gives this key its default when the file
     * text lacks it.
     */
    public int silkStepMaxCharges = DEFAULT_SILK_STEP_MAX_CHARGES; // 银丝闪避最大储存次数
    /**
     * Converted to ticks by silkStepRechargeTicks(); kept in 0.1 to 300 seconds.
     */
    public double silkStepRechargeSeconds = DEFAULT_SILK_STEP_RECHARGE_SECONDS; // 银丝闪避单次恢复间隔（秒）
    /**
     * Kept in 1.0 to 10.0, so it never slows movement below the base speed.
     */
    public double deadlyGaleSpeedMultiplier = DEFAULT_DEADLY_GALE_SPEED_MULTIPLIER; // 狂风丧胆移动速度倍率
    public double deadlyGaleMaxRangeBlocks = DEFAULT_DEADLY_GALE_MAX_RANGE_BLOCKS; // 狂风丧胆最大移动距离（方块）
    public double deadlyGaleTrailParticlePercent = DEFAULT_DEADLY_GALE_TRAIL_PARTICLE_PERCENT; // 狂风丧胆穿行粒子表现强度（百分比）
    public double deadlyGaleReturnBurstParticlePercent = DEFAULT_DEADLY_GALE_RETURN_BURST_PARTICLE_PERCENT; // 狂风丧胆返回爆发粒子强度（百分比）

    // ====== 天赋技能（花海旋涡）数值 ======
    public boolean enableBlossomHurricane = DEFAULT_ENABLE_BLOSSOM_HURRICANE; // 启用花海旋涡
    /**
     * Clamped to 1 to 256 and then lowered to the max radius if larger, so base never exceeds max.
     */
    public double blossomHurricaneBaseRadiusBlocks = DEFAULT_BLOSSOM_HURRICANE_BASE_RADIUS_BLOCKS; // 基础范围半径（方块）
    public double blossomHurricaneDownwardExtensionBlocks = DEFAULT_BLOSSOM_HURRICANE_DOWNWARD_EXTENSION_BLOCKS; // 额外往下延申距离（方块）
    public double blossomHurricaneExpansionSpeedBlocksPerSecond = DEFAULT_BLOSSOM_HURRICANE_EXPANSION_SPEED_BLOCKS_PER_SECOND; // 每秒扩大的范围（方块/秒）
    public double blossomHurricaneRadiusPerEntityBlocks = DEFAULT_BLOSSOM_HURRICANE_RADIUS_PER_ENTITY_BLOCKS; // 每个实体增加的范围（方块/个）
    /**
     * Clamped to 1 to 512 before the base radius is compared against it.
     */
    public double blossomHurricaneMaxRadiusBlocks = DEFAULT_BLOSSOM_HURRICANE_MAX_RADIUS_BLOCKS; // 花海旋涡最大范围（方块）
    /**
     * If this ends up above the max orbit speed after clamping, sanitize() swaps the two values.
     */
    public double blossomHurricaneMinOrbitDegreesPerSecond = DEFAULT_BLOSSOM_HURRICANE_MIN_ORBIT_DEGREES_PER_SECOND; // 花海旋涡最小自转速度（度/秒）
    public double blossomHurricaneMaxOrbitDegreesPerSecond = DEFAULT_BLOSSOM_HURRICANE_MAX_ORBIT_DEGREES_PER_SECOND; // 花海旋涡最大自转速度（度/秒）
    public double blossomHurricaneVerticalWanderIntensityPercent = DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_INTENSITY_PERCENT; // 实体上下游动强度（百分比）
    public double blossomHurricaneVerticalWanderSpeedBlocksPerSecond = DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_SPEED_BLOCKS_PER_SECOND; // 实体上下游动速度（方块/秒）
    /**
     * Zero is allowed (clamp 0 to 30), which makes blossomHurricaneFadeTicks() return 0.
     */
    public double blossomHurricaneFadeSeconds = DEFAULT_BLOSSOM_HURRICANE_FADE_SECONDS; // 消散时间（秒）
    public double blossomHurricaneParticlePercent = DEFAULT_BLOSSOM_HURRICANE_PARTICLE_PERCENT; // 花海旋涡表现强度（百分比）
    /**
     * Lower bound 10, not 0, in sanitize().
     */
    public double blossomHurricaneOrbitIntensityPercent = DEFAULT_BLOSSOM_HURRICANE_ORBIT_INTENSITY_PERCENT; // 实体旋转速度乘数（百分比）
    public double blossomHurricaneRadialWanderPercent = DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_PERCENT; // 实体圆周运动的前后散开强度（百分比）
    public double blossomHurricaneRadialWanderSpeedBlocksPerSecond = DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_SPEED_BLOCKS_PER_SECOND; // 实体前后散开速度（方块/秒）
    public double blossomHurricaneReleaseMomentumMultiplier = DEFAULT_BLOSSOM_HURRICANE_RELEASE_MOMENTUM_MULTIPLIER; // 实体被放走时的初速度传导倍率
    /**
     * Whole layers, clamped to 0 to 24; zero is allowed.
     */
    public int blossomHurricaneWindLayerCount = DEFAULT_BLOSSOM_HURRICANE_WIND_LAYER_COUNT; // 风层数量
    /**
     * Lower bound 10, upper 300.
     */
    public double blossomHurricaneWindScalePercent = DEFAULT_BLOSSOM_HURRICANE_WIND_SCALE_PERCENT; // 风层缩放（百分比）
    public double blossomHurricaneWindOffsetPercent = DEFAULT_BLOSSOM_HURRICANE_WIND_OFFSET_PERCENT; // 每层风的初始弧度分散（百分比）
    public double blossomHurricaneWindSpinDegreesPerSecond = DEFAULT_BLOSSOM_HURRICANE_WIND_SPIN_DEGREES_PER_SECOND; // 风层自转速度（度/秒）

    // ====== 内部常量 ======
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialization, so the loader must be ready before this class is
     * first touched.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("last-blossom.json");

    /**
     * The DEFAULT_ constants are compile-time constants, so the constructor sees their values here
     * even though they are declared further down. INSTANCE keeps these defaults until load()
     * replaces it.
     */
    private static BelraVikConfig INSTANCE = defaults();

    /**
     * Private, so instances come only from defaults() or from Gson's reflection in load().
     */
    private BelraVikConfig() {}

    /**
     * Defaults come from the field initializers, which take the DEFAULT_ constants below, as do
     * the fallbacks in load(), the silk-step reset in sanitize() and the settings screen.
     */
    private static BelraVikConfig defaults() {
        // Each call makes a new object, so a fallback never shares state with an instance that was
        // just replaced. Every default lies inside its sanitize() range, with base radius 15 not
        // above max radius 100 and min orbit 25 not above max 60, so a fresh instance passes
        // sanitize() unchanged.
        return new BelraVikConfig();
    }

    /**
     * Returns the live shared object, not a copy. apply() changes that object in place, but load()
     * swaps in a new one, so a reference taken before load() keeps the old values.
     */
    public static BelraVikConfig get() {
        return INSTANCE;
    }

    // ====== 读写 ======

    public static void load() {
        // Three outcomes: a readable file replaces INSTANCE, a missing file resets to defaults,
        // and a failed read resets to defaults and returns before anything is written.
        if (Files.exists(CONFIG_PATH)) {
            try {
                // The whole file is read into a string so the same text can be parsed and also
                // searched for keys below.
                String json = Files.readString(CONFIG_PATH);
                BelraVikConfig loaded;
                try (Reader reader = new StringReader(json)) {
                    // An empty document parses to null, which leaves INSTANCE as it was; the
                    // sanitize and save after the if-block then write that instance over the empty
                    // file.
                    loaded = GSON.fromJson(reader, BelraVikConfig.class);
                }
                if (loaded != null) {
                    // Each check below matches the quoted key anywhere in the raw text; when
                    // absent, the field gets its DEFAULT_ constant. Keys not named in this list
                    // keep whatever value the object Gson built holds. For example, a file without
                    // "silkStepMaxCharges" loads with 3 charges.
                    if (!json.contains("\"silkStepMaxCharges\"")) {
                        loaded.silkStepMaxCharges = DEFAULT_SILK_STEP_MAX_CHARGES;
                    }
                    if (!json.contains("\"silkStepRechargeSeconds\"")) {
                        loaded.silkStepRechargeSeconds = DEFAULT_SILK_STEP_RECHARGE_SECONDS;
                    }
                    if (!json.contains("\"deadlyGaleSpeedMultiplier\"")) {
                        loaded.deadlyGaleSpeedMultiplier = DEFAULT_DEADLY_GALE_SPEED_MULTIPLIER;
                    }
                    if (!json.contains("\"deadlyGaleMaxRangeBlocks\"")) {
                        loaded.deadlyGaleMaxRangeBlocks = DEFAULT_DEADLY_GALE_MAX_RANGE_BLOCKS;
                    }
                    if (!json.contains("\"deadlyGaleTrailParticlePercent\"")) {
                        loaded.deadlyGaleTrailParticlePercent = DEFAULT_DEADLY_GALE_TRAIL_PARTICLE_PERCENT;
                    }
                    if (!json.contains("\"deadlyGaleReturnBurstParticlePercent\"")) {
                        loaded.deadlyGaleReturnBurstParticlePercent = DEFAULT_DEADLY_GALE_RETURN_BURST_PARTICLE_PERCENT;
                    }
                    if (!json.contains("\"enableBlossomHurricane\"")) {
                        loaded.enableBlossomHurricane = DEFAULT_ENABLE_BLOSSOM_HURRICANE;
                    }
                    if (!json.contains("\"blossomHurricaneBaseRadiusBlocks\"")) {
                        loaded.blossomHurricaneBaseRadiusBlocks = DEFAULT_BLOSSOM_HURRICANE_BASE_RADIUS_BLOCKS;
                    }
                    if (!json.contains("\"blossomHurricaneDownwardExtensionBlocks\"")) {
                        loaded.blossomHurricaneDownwardExtensionBlocks = DEFAULT_BLOSSOM_HURRICANE_DOWNWARD_EXTENSION_BLOCKS;
                    }
                    if (!json.contains("\"blossomHurricaneExpansionSpeedBlocksPerSecond\"")) {
                        loaded.blossomHurricaneExpansionSpeedBlocksPerSecond = DEFAULT_BLOSSOM_HURRICANE_EXPANSION_SPEED_BLOCKS_PER_SECOND;
                    }
                    if (!json.contains("\"blossomHurricaneRadiusPerEntityBlocks\"")) {
                        loaded.blossomHurricaneRadiusPerEntityBlocks = DEFAULT_BLOSSOM_HURRICANE_RADIUS_PER_ENTITY_BLOCKS;
                    }
                    if (!json.contains("\"blossomHurricaneMaxRadiusBlocks\"")) {
                        loaded.blossomHurricaneMaxRadiusBlocks = DEFAULT_BLOSSOM_HURRICANE_MAX_RADIUS_BLOCKS;
                    }
                    if (!json.contains("\"blossomHurricaneMinOrbitDegreesPerSecond\"")) {
                        loaded.blossomHurricaneMinOrbitDegreesPerSecond = DEFAULT_BLOSSOM_HURRICANE_MIN_ORBIT_DEGREES_PER_SECOND;
                    }
                    if (!json.contains("\"blossomHurricaneMaxOrbitDegreesPerSecond\"")) {
                        loaded.blossomHurricaneMaxOrbitDegreesPerSecond = DEFAULT_BLOSSOM_HURRICANE_MAX_ORBIT_DEGREES_PER_SECOND;
                    }
                    if (!json.contains("\"blossomHurricaneVerticalWanderIntensityPercent\"")) {
                        loaded.blossomHurricaneVerticalWanderIntensityPercent = DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_INTENSITY_PERCENT;
                    }
                    if (!json.contains("\"blossomHurricaneVerticalWanderSpeedBlocksPerSecond\"")) {
                        loaded.blossomHurricaneVerticalWanderSpeedBlocksPerSecond = DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_SPEED_BLOCKS_PER_SECOND;
                    }
                    if (!json.contains("\"blossomHurricaneFadeSeconds\"")) {
                        loaded.blossomHurricaneFadeSeconds = DEFAULT_BLOSSOM_HURRICANE_FADE_SECONDS;
                    }
                    if (!json.contains("\"blossomHurricaneParticlePercent\"")) {
                        loaded.blossomHurricaneParticlePercent = DEFAULT_BLOSSOM_HURRICANE_PARTICLE_PERCENT;
                    }
                    if (!json.contains("\"blossomHurricaneOrbitIntensityPercent\"")) {
                        loaded.blossomHurricaneOrbitIntensityPercent = DEFAULT_BLOSSOM_HURRICANE_ORBIT_INTENSITY_PERCENT;
                    }
                    if (!json.contains("\"blossomHurricaneRadialWanderPercent\"")) {
                        loaded.blossomHurricaneRadialWanderPercent = DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_PERCENT;
                    }
                    if (!json.contains("\"blossomHurricaneRadialWanderSpeedBlocksPerSecond\"")) {
                        loaded.blossomHurricaneRadialWanderSpeedBlocksPerSecond = DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_SPEED_BLOCKS_PER_SECOND;
                    }
                    if (!json.contains("\"blossomHurricaneReleaseMomentumMultiplier\"")) {
                        loaded.blossomHurricaneReleaseMomentumMultiplier = DEFAULT_BLOSSOM_HURRICANE_RELEASE_MOMENTUM_MULTIPLIER;
                    }
                    if (!json.contains("\"blossomHurricaneWindLayerCount\"")) {
                        loaded.blossomHurricaneWindLayerCount = DEFAULT_BLOSSOM_HURRICANE_WIND_LAYER_COUNT;
                    }
                    if (!json.contains("\"blossomHurricaneWindScalePercent\"")) {
                        loaded.blossomHurricaneWindScalePercent = DEFAULT_BLOSSOM_HURRICANE_WIND_SCALE_PERCENT;
                    }
                    if (!json.contains("\"blossomHurricaneWindOffsetPercent\"")) {
                        loaded.blossomHurricaneWindOffsetPercent = DEFAULT_BLOSSOM_HURRICANE_WIND_OFFSET_PERCENT;
                    }
                    if (!json.contains("\"blossomHurricaneWindSpinDegreesPerSecond\"")) {
                        loaded.blossomHurricaneWindSpinDegreesPerSecond = DEFAULT_BLOSSOM_HURRICANE_WIND_SPIN_DEGREES_PER_SECOND;
                    }
                    // Only a parsed, non-null object replaces INSTANCE, after all back-fills, so
                    // readers never see a partly filled instance from this method.
                    INSTANCE = loaded;
                }
            } catch (Exception e) {
                // Any failure lands here, from an IO error to malformed JSON or a type mismatch
                // during parsing.
                BelraVik.LOGGER.error("Could not read {}. Defaults will be used.", CONFIG_PATH, e);
                // Also reverts any values set earlier by apply(), because the current INSTANCE is
                // replaced rather than kept.
                INSTANCE = defaults();
                // The unreadable file is left as it is, so the user's values are not lost.
                return;
            }
        } else {
            // No file yet: the steps after the if-else then write one filled with defaults.
            INSTANCE = defaults();
        }
        // A missing file is created with defaults, and a readable one is rewritten with clamped
        // values and every key present.
        sanitize();
        save();
    }

    /**
     * Clamps first so the file never holds out-of-range values, then writes the whole current
     * INSTANCE.
     */
    public static void save() {
        sanitize();
        try {
            // Creates the config directory when absent, so a first run can write the file.
            Files.createDirectories(CONFIG_PATH.getParent());
            // Opened with default options, which create the file or truncate an existing one
            // before writing.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown; the in-memory values stay in effect even though the
            // file is stale.
            BelraVik.LOGGER.error("Could not save {}.", CONFIG_PATH, e);
        }
    }

    // ====== 快照与应用 ======

    public static BelraVikConfigData snapshot() {
        // Clamps before copying, so the returned record already obeys every range and cross-field
        // rule. The arguments are positional and must match the record's component order; adding a
        // setting means updating the field, the record, this call, apply(), sanitize() and, for
        // key back-fill, load().
        sanitize();
        return new BelraVikConfigData(
                INSTANCE.enableWindswept,
                INSTANCE.windsweptMaxStacks,
                INSTANCE.windsweptAttackSpeedPercentPerStack,
                INSTANCE.windsweptDecaySeconds,
                INSTANCE.enableGracefulDeath,
                INSTANCE.gracefulDeathMaxStacks,
                INSTANCE.gracefulDeathDecaySeconds,
                INSTANCE.gracefulDeathRadiusPerStack,
                INSTANCE.gracefulDeathDamageBonusPercent,
                INSTANCE.windsweptParticlePercent,
                INSTANCE.gracefulDeathMarkParticlePercent,
                INSTANCE.detonationParticlePercent,
                INSTANCE.silkStepSpeedLevel,
                INSTANCE.silkStepSpeedDurationSeconds,
                INSTANCE.silkStepDistanceBlocks,
                INSTANCE.silkStepInvulnerable,
                INSTANCE.silkStepParticlePercent,
                INSTANCE.silkStepSpeedParticlePercent,
                INSTANCE.silkStepMaxCharges,
                INSTANCE.silkStepRechargeSeconds,
                INSTANCE.deadlyGaleSpeedMultiplier,
                INSTANCE.deadlyGaleMaxRangeBlocks,
                INSTANCE.deadlyGaleTrailParticlePercent,
                INSTANCE.deadlyGaleReturnBurstParticlePercent,
                INSTANCE.enableBlossomHurricane,
                INSTANCE.blossomHurricaneBaseRadiusBlocks,
                INSTANCE.blossomHurricaneDownwardExtensionBlocks,
                INSTANCE.blossomHurricaneExpansionSpeedBlocksPerSecond,
                INSTANCE.blossomHurricaneRadiusPerEntityBlocks,
                INSTANCE.blossomHurricaneMaxRadiusBlocks,
                INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond,
                INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond,
                INSTANCE.blossomHurricaneVerticalWanderIntensityPercent,
                INSTANCE.blossomHurricaneVerticalWanderSpeedBlocksPerSecond,
                INSTANCE.blossomHurricaneFadeSeconds,
                INSTANCE.blossomHurricaneParticlePercent,
                INSTANCE.blossomHurricaneOrbitIntensityPercent,
                INSTANCE.blossomHurricaneRadialWanderPercent,
                INSTANCE.blossomHurricaneRadialWanderSpeedBlocksPerSecond,
                INSTANCE.blossomHurricaneReleaseMomentumMultiplier,
                INSTANCE.blossomHurricaneWindLayerCount,
                INSTANCE.blossomHurricaneWindScalePercent,
                INSTANCE.blossomHurricaneWindOffsetPercent,
                INSTANCE.blossomHurricaneWindSpinDegreesPerSecond
        );
    }

    /**
     * Copies every component into the live instance, then runs sanitize() once at the end so
     * cross-field rules see the final combination. For example, min orbit 90 with max orbit 30
     * ends as 30 and 90. It does not write the file; call save() to keep the values.
     */
    public static void apply(BelraVikConfigData data) {
        INSTANCE.enableWindswept = data.enableWindswept();
        INSTANCE.windsweptMaxStacks = data.windsweptMaxStacks();
        INSTANCE.windsweptAttackSpeedPercentPerStack = data.windsweptAttackSpeedPercentPerStack();
        INSTANCE.windsweptDecaySeconds = data.windsweptDecaySeconds();
        INSTANCE.enableGracefulDeath = data.enableGracefulDeath();
        INSTANCE.gracefulDeathMaxStacks = data.gracefulDeathMaxStacks();
        INSTANCE.gracefulDeathDecaySeconds = data.gracefulDeathDecaySeconds();
        INSTANCE.gracefulDeathRadiusPerStack = data.gracefulDeathRadiusPerStack();
        INSTANCE.gracefulDeathDamageBonusPercent = data.gracefulDeathDamageBonusPercent();
        INSTANCE.windsweptParticlePercent = data.windsweptParticlePercent();
        INSTANCE.gracefulDeathMarkParticlePercent = data.gracefulDeathMarkParticlePercent();
        INSTANCE.detonationParticlePercent = data.detonationParticlePercent();
        INSTANCE.silkStepSpeedLevel = data.silkStepSpeedLevel();
        INSTANCE.silkStepSpeedDurationSeconds = data.silkStepSpeedDurationSeconds();
        INSTANCE.silkStepDistanceBlocks = data.silkStepDistanceBlocks();
        INSTANCE.silkStepInvulnerable = data.silkStepInvulnerable();
        INSTANCE.silkStepParticlePercent = data.silkStepParticlePercent();
        INSTANCE.silkStepSpeedParticlePercent = data.silkStepSpeedParticlePercent();
        INSTANCE.silkStepMaxCharges = data.silkStepMaxCharges();
        INSTANCE.silkStepRechargeSeconds = data.silkStepRechargeSeconds();
        INSTANCE.deadlyGaleSpeedMultiplier = data.deadlyGaleSpeedMultiplier();
        INSTANCE.deadlyGaleMaxRangeBlocks = data.deadlyGaleMaxRangeBlocks();
        INSTANCE.deadlyGaleTrailParticlePercent = data.deadlyGaleTrailParticlePercent();
        INSTANCE.deadlyGaleReturnBurstParticlePercent = data.deadlyGaleReturnBurstParticlePercent();
        INSTANCE.enableBlossomHurricane = data.enableBlossomHurricane();
        INSTANCE.blossomHurricaneBaseRadiusBlocks = data.blossomHurricaneBaseRadiusBlocks();
        INSTANCE.blossomHurricaneDownwardExtensionBlocks = data.blossomHurricaneDownwardExtensionBlocks();
        INSTANCE.blossomHurricaneExpansionSpeedBlocksPerSecond = data.blossomHurricaneExpansionSpeedBlocksPerSecond();
        INSTANCE.blossomHurricaneRadiusPerEntityBlocks = data.blossomHurricaneRadiusPerEntityBlocks();
        INSTANCE.blossomHurricaneMaxRadiusBlocks = data.blossomHurricaneMaxRadiusBlocks();
        INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond = data.blossomHurricaneMinOrbitDegreesPerSecond();
        INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond = data.blossomHurricaneMaxOrbitDegreesPerSecond();
        INSTANCE.blossomHurricaneVerticalWanderIntensityPercent = data.blossomHurricaneVerticalWanderIntensityPercent();
        INSTANCE.blossomHurricaneVerticalWanderSpeedBlocksPerSecond = data.blossomHurricaneVerticalWanderSpeedBlocksPerSecond();
        INSTANCE.blossomHurricaneFadeSeconds = data.blossomHurricaneFadeSeconds();
        INSTANCE.blossomHurricaneParticlePercent = data.blossomHurricaneParticlePercent();
        INSTANCE.blossomHurricaneOrbitIntensityPercent = data.blossomHurricaneOrbitIntensityPercent();
        INSTANCE.blossomHurricaneRadialWanderPercent = data.blossomHurricaneRadialWanderPercent();
        INSTANCE.blossomHurricaneRadialWanderSpeedBlocksPerSecond = data.blossomHurricaneRadialWanderSpeedBlocksPerSecond();
        INSTANCE.blossomHurricaneReleaseMomentumMultiplier = data.blossomHurricaneReleaseMomentumMultiplier();
        INSTANCE.blossomHurricaneWindLayerCount = data.blossomHurricaneWindLayerCount();
        INSTANCE.blossomHurricaneWindScalePercent = data.blossomHurricaneWindScalePercent();
        INSTANCE.blossomHurricaneWindOffsetPercent = data.blossomHurricaneWindOffsetPercent();
        INSTANCE.blossomHurricaneWindSpinDegreesPerSecond = data.blossomHurricaneWindSpinDegreesPerSecond();
        // Running sanitize() after all assignments, not between them, matters: the base-radius cap
        // and the orbit swap depend on two fields set separately above.
        sanitize();
    }

    // ====== 便捷访问（tick 换算） ======

    public static int windsweptDecayTicks() {
        // Seconds times 20 ticks, rounded, with a floor of 2. For example, 10 s gives 200 ticks,
        // and 0.04 s gives round(0.8) = 1, raised to 2. The floor also holds when a public field
        // was written directly without sanitize().
        return Math.max(2, (int) Math.round(INSTANCE.windsweptDecaySeconds * 20.0));
    }

    public static int gracefulDeathDecayTicks() {
        // Same conversion as windsweptDecayTicks(): 5 s gives 100 ticks, never fewer than 2.
        return Math.max(2, (int) Math.round(INSTANCE.gracefulDeathDecaySeconds * 20.0));
    }

    public static int silkStepRechargeTicks() {
        // Default 5 s gives 100 ticks between charge recoveries; the floor is 2 ticks.
        return Math.max(2, (int) Math.round(INSTANCE.silkStepRechargeSeconds * 20.0));
    }

    public static int blossomHurricaneFadeTicks() {
        // Floor is 0 rather than 2, so a fade of 0 seconds yields 0 ticks; 3 s gives 60.
        return Math.max(0, (int) Math.round(INSTANCE.blossomHurricaneFadeSeconds * 20.0));
    }

    // ====== 参数清洗 ======

    private static void sanitize() {
        // The clamp below keeps this distance at 1.0 or more, so exactly 0.0 arrives only from the
        // file or apply(). It resets these six silk-step values together but leaves charges and
        // recharge alone. For example, 0.0 becomes 7.0 along with the rest, while 0.5 is only
        // raised to 1.0 below.
        if (INSTANCE.silkStepDistanceBlocks == 0.0) {
            INSTANCE.silkStepSpeedLevel = DEFAULT_SILK_STEP_SPEED_LEVEL;
            INSTANCE.silkStepSpeedDurationSeconds = DEFAULT_SILK_STEP_SPEED_DURATION_SECONDS;
            INSTANCE.silkStepDistanceBlocks = DEFAULT_SILK_STEP_DISTANCE_BLOCKS;
            INSTANCE.silkStepInvulnerable = DEFAULT_SILK_STEP_INVULNERABLE;
            INSTANCE.silkStepParticlePercent = DEFAULT_SILK_STEP_PARTICLE_PERCENT;
            INSTANCE.silkStepSpeedParticlePercent = DEFAULT_SILK_STEP_SPEED_PARTICLE_PERCENT;
        }
        // The block must stay after the reset above, so restored defaults are clamped too (they
        // already lie within range).
        INSTANCE.windsweptMaxStacks = clamp(INSTANCE.windsweptMaxStacks, 1, 100);
        INSTANCE.windsweptAttackSpeedPercentPerStack = clamp(INSTANCE.windsweptAttackSpeedPercentPerStack, 0.0, 100.0);
        INSTANCE.windsweptDecaySeconds = clamp(INSTANCE.windsweptDecaySeconds, 0.1, 300.0);

        INSTANCE.gracefulDeathMaxStacks = clamp(INSTANCE.gracefulDeathMaxStacks, 1, 100);
        INSTANCE.gracefulDeathDecaySeconds = clamp(INSTANCE.gracefulDeathDecaySeconds, 0.1, 300.0);
        INSTANCE.gracefulDeathRadiusPerStack = clamp(INSTANCE.gracefulDeathRadiusPerStack, 0.1, 5.0);
        INSTANCE.gracefulDeathDamageBonusPercent = clamp(INSTANCE.gracefulDeathDamageBonusPercent, 0.0, 100.0);
        INSTANCE.windsweptParticlePercent = clamp(INSTANCE.windsweptParticlePercent, 0.0, 200.0);
        INSTANCE.gracefulDeathMarkParticlePercent = clamp(INSTANCE.gracefulDeathMarkParticlePercent, 0.0, 200.0);
        INSTANCE.detonationParticlePercent = clamp(INSTANCE.detonationParticlePercent, 0.0, 200.0);

        INSTANCE.silkStepSpeedLevel = clamp(INSTANCE.silkStepSpeedLevel, 0, 10);
        INSTANCE.silkStepSpeedDurationSeconds = clamp(INSTANCE.silkStepSpeedDurationSeconds, 0.0, 300.0);
        // The lower bound of 1.0 is also what keeps the 0.0 reset above from firing again on the
        // next call.
        INSTANCE.silkStepDistanceBlocks = clamp(INSTANCE.silkStepDistanceBlocks, 1.0, 50.0);
        INSTANCE.silkStepParticlePercent = clamp(INSTANCE.silkStepParticlePercent, 0.0, 200.0);
        INSTANCE.silkStepSpeedParticlePercent = clamp(INSTANCE.silkStepSpeedParticlePercent, 0.0, 200.0);
        // Zero charges passes the clamp, unlike recharge time, whose floor is 0.1 s.
        INSTANCE.silkStepMaxCharges = clamp(INSTANCE.silkStepMaxCharges, 0, 10);
        INSTANCE.silkStepRechargeSeconds = clamp(INSTANCE.silkStepRechargeSeconds, 0.1, 300.0);
        INSTANCE.deadlyGaleSpeedMultiplier = clamp(INSTANCE.deadlyGaleSpeedMultiplier, 1.0, 10.0);
        INSTANCE.deadlyGaleMaxRangeBlocks = clamp(INSTANCE.deadlyGaleMaxRangeBlocks, 1.0, 512.0);
        INSTANCE.deadlyGaleTrailParticlePercent = clamp(INSTANCE.deadlyGaleTrailParticlePercent, 0.0, 200.0);
        INSTANCE.deadlyGaleReturnBurstParticlePercent = clamp(INSTANCE.deadlyGaleReturnBurstParticlePercent, 0.0, 200.0);

        INSTANCE.blossomHurricaneBaseRadiusBlocks = clamp(INSTANCE.blossomHurricaneBaseRadiusBlocks, 1.0, 256.0);
        INSTANCE.blossomHurricaneDownwardExtensionBlocks = clamp(INSTANCE.blossomHurricaneDownwardExtensionBlocks, 0.0, 256.0);
        INSTANCE.blossomHurricaneExpansionSpeedBlocksPerSecond = clamp(INSTANCE.blossomHurricaneExpansionSpeedBlocksPerSecond, 0.1, 100.0);
        INSTANCE.blossomHurricaneRadiusPerEntityBlocks = clamp(INSTANCE.blossomHurricaneRadiusPerEntityBlocks, 0.0, 100.0);
        INSTANCE.blossomHurricaneMaxRadiusBlocks = clamp(INSTANCE.blossomHurricaneMaxRadiusBlocks, 1.0, 512.0);
        // Must follow both radius clamps. For example, base 200 with max 100 ends with base 100,
        // while base 15 with max 100 is unchanged.
        INSTANCE.blossomHurricaneBaseRadiusBlocks = Math.min(INSTANCE.blossomHurricaneBaseRadiusBlocks, INSTANCE.blossomHurricaneMaxRadiusBlocks);
        INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond = clamp(INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond, 0.0, 720.0);
        INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond = clamp(INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond, 0.0, 720.0);
        // Swapping rather than clamping keeps both user values. For example, min 90 and max 30
        // become min 30 and max 90; equal values stay as they are.
        if (INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond < INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond) {
            double swap = INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond;
            INSTANCE.blossomHurricaneMinOrbitDegreesPerSecond = INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond;
            INSTANCE.blossomHurricaneMaxOrbitDegreesPerSecond = swap;
        }
        INSTANCE.blossomHurricaneVerticalWanderIntensityPercent = clamp(INSTANCE.blossomHurricaneVerticalWanderIntensityPercent, 0.0, 100.0);
        INSTANCE.blossomHurricaneVerticalWanderSpeedBlocksPerSecond = clamp(INSTANCE.blossomHurricaneVerticalWanderSpeedBlocksPerSecond, 0.0, 100.0);
        // The only seconds value whose lower bound is 0; the others that feed tick helpers start
        // at 0.1.
        INSTANCE.blossomHurricaneFadeSeconds = clamp(INSTANCE.blossomHurricaneFadeSeconds, 0.0, 30.0);
        INSTANCE.blossomHurricaneParticlePercent = clamp(INSTANCE.blossomHurricaneParticlePercent, 0.0, 200.0);
        INSTANCE.blossomHurricaneOrbitIntensityPercent = clamp(INSTANCE.blossomHurricaneOrbitIntensityPercent, 10.0, 400.0);
        INSTANCE.blossomHurricaneRadialWanderPercent = clamp(INSTANCE.blossomHurricaneRadialWanderPercent, 0.0, 100.0);
        INSTANCE.blossomHurricaneRadialWanderSpeedBlocksPerSecond = clamp(INSTANCE.blossomHurricaneRadialWanderSpeedBlocksPerSecond, 0.0, 100.0);
        INSTANCE.blossomHurricaneReleaseMomentumMultiplier = clamp(INSTANCE.blossomHurricaneReleaseMomentumMultiplier, 0.0, 5.0);
        // Integer clamp, so a value of 30 becomes 24 and -1 becomes 0.
        INSTANCE.blossomHurricaneWindLayerCount = clamp(INSTANCE.blossomHurricaneWindLayerCount, 0, 24);
        INSTANCE.blossomHurricaneWindScalePercent = clamp(INSTANCE.blossomHurricaneWindScalePercent, 10.0, 300.0);
        INSTANCE.blossomHurricaneWindOffsetPercent = clamp(INSTANCE.blossomHurricaneWindOffsetPercent, 0.0, 50.0);
        INSTANCE.blossomHurricaneWindSpinDegreesPerSecond = clamp(INSTANCE.blossomHurricaneWindSpinDegreesPerSecond, 0.0, 720.0);
    }

    /**
     * Caps at max and then raises to min, so 150 in 1..100 gives 100 and -5 gives 1. If min were
     * above max, the result would always be min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Same order for doubles: 600.0 in 0..512 gives 512.0.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    // ====== 默认值常量 ======

    public static final boolean DEFAULT_ENABLE_WINDSWEPT = true;
    /**
     * Public so other code can read them; the defaults give 20 stacks at 5 percent each and a 10 s
     * decay.
     */
    public static final int DEFAULT_WINDSWEPT_MAX_STACKS = 20;
    public static final double DEFAULT_WINDSWEPT_SPEED_PERCENT = 5.0;
    public static final double DEFAULT_WINDSWEPT_DECAY_SECONDS = 10.0;

    public static final boolean DEFAULT_ENABLE_GRACEFUL_DEATH = true;
    public static final int DEFAULT_GRACEFUL_DEATH_MAX_STACKS = 10;
    public static final double DEFAULT_GRACEFUL_DEATH_DECAY_SECONDS = 5.0;
    public static final double DEFAULT_GRACEFUL_DEATH_RADIUS_PER_STACK = 0.5;
    public static final double DEFAULT_GRACEFUL_DEATH_DAMAGE_BONUS_PERCENT = 5.0;
    public static final double DEFAULT_WINDSWEPT_PARTICLE_PERCENT = 100.0;
    public static final double DEFAULT_GRACEFUL_DEATH_MARK_PARTICLE_PERCENT = 100.0;
    public static final double DEFAULT_DETONATION_PARTICLE_PERCENT = 100.0;
    /**
     * Restored by sanitize()'s silk-step reset along with the distance, duration, invulnerability
     * and both particle strengths.
     */
    public static final int DEFAULT_SILK_STEP_SPEED_LEVEL = 3;
    public static final double DEFAULT_SILK_STEP_SPEED_DURATION_SECONDS = 6.0;
    /**
     * The distance the 0.0 reset in sanitize() restores.
     */
    public static final double DEFAULT_SILK_STEP_DISTANCE_BLOCKS = 7.0;
    public static final boolean DEFAULT_SILK_STEP_INVULNERABLE = true;
    public static final double DEFAULT_SILK_STEP_PARTICLE_PERCENT = 100.0;
    public static final double DEFAULT_SILK_STEP_SPEED_PARTICLE_PERCENT = 100.0;
    /**
     * Also used by load() when the file text lacks the "silkStepMaxCharges" key.
     */
    public static final int DEFAULT_SILK_STEP_MAX_CHARGES = 3;
    public static final double DEFAULT_SILK_STEP_RECHARGE_SECONDS = 5.0;
    /**
     * Inside the 1 to 10 range, so unchanged by sanitize().
     */
    public static final double DEFAULT_DEADLY_GALE_SPEED_MULTIPLIER = 3.0;
    public static final double DEFAULT_DEADLY_GALE_MAX_RANGE_BLOCKS = 128.0;
    public static final double DEFAULT_DEADLY_GALE_TRAIL_PARTICLE_PERCENT = 100.0;
    public static final double DEFAULT_DEADLY_GALE_RETURN_BURST_PARTICLE_PERCENT = 100.0;

    // 花海旋涡默认值
    public static final boolean DEFAULT_ENABLE_BLOSSOM_HURRICANE = true;
    /**
     * Kept below the max radius default of 100, so the base-radius cap in sanitize() leaves it at
     * 15.
     */
    public static final double DEFAULT_BLOSSOM_HURRICANE_BASE_RADIUS_BLOCKS = 15.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_DOWNWARD_EXTENSION_BLOCKS = 3.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_EXPANSION_SPEED_BLOCKS_PER_SECOND = 3.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_RADIUS_PER_ENTITY_BLOCKS = 3.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_MAX_RADIUS_BLOCKS = 100.0;
    /**
     * Not above the max default of 60, so sanitize() performs no swap on defaults.
     */
    public static final double DEFAULT_BLOSSOM_HURRICANE_MIN_ORBIT_DEGREES_PER_SECOND = 25.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_MAX_ORBIT_DEGREES_PER_SECOND = 60.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_INTENSITY_PERCENT = 100.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_VERTICAL_WANDER_SPEED_BLOCKS_PER_SECOND = 3.0;
    /**
     * Gives 60 ticks through blossomHurricaneFadeTicks().
     */
    public static final double DEFAULT_BLOSSOM_HURRICANE_FADE_SECONDS = 3.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_PARTICLE_PERCENT = 100.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_ORBIT_INTENSITY_PERCENT = 180.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_PERCENT = 65.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_RADIAL_WANDER_SPEED_BLOCKS_PER_SECOND = 6.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_RELEASE_MOMENTUM_MULTIPLIER = 1.5;
    /**
     * Inside the 0 to 24 layer range.
     */
    public static final int DEFAULT_BLOSSOM_HURRICANE_WIND_LAYER_COUNT = 9;
    public static final double DEFAULT_BLOSSOM_HURRICANE_WIND_SCALE_PERCENT = 100.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_WIND_OFFSET_PERCENT = 8.0;
    public static final double DEFAULT_BLOSSOM_HURRICANE_WIND_SPIN_DEGREES_PER_SECOND = 120.0;
}
