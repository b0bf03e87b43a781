/*
 * Carries the whole mod config as one value between server and client: the record holds 44
 * components, and CODEC turns a record into bytes and back. The writer lambda emits each component
 * with the buffer method for its type, and the reader lambda rebuilds the record by passing reads
 * straight into the canonical constructor. The byte stream holds no keys or lengths, only values,
 * so both lambdas must agree with the record on order and type. ConfigTest round-trips a record
 * with a distinct value in every slot and checks that no bytes are left, which catches a writer
 * and reader that have drifted apart.
 */
package belravik.config;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Every config value as one immutable snapshot, in the order snapshot() passes them. The codec
 * writes each component in declaration order, and decoding relies on constructor arguments being
 * evaluated left to right, so the record, the writer and the reader must change together.
 */
public record BelraVikConfigData(
        boolean enableWindswept,
        int windsweptMaxStacks,
        double windsweptAttackSpeedPercentPerStack,
        double windsweptDecaySeconds,
        boolean enableGracefulDeath,
        int gracefulDeathMaxStacks,
        double gracefulDeathDecaySeconds,
        double gracefulDeathRadiusPerStack,
        double gracefulDeathDamageBonusPercent,
        double windsweptParticlePercent,
        double gracefulDeathMarkParticlePercent,
        double detonationParticlePercent,
        int silkStepSpeedLevel,
        double silkStepSpeedDurationSeconds,
        double silkStepDistanceBlocks,
        boolean silkStepInvulnerable,
        double silkStepParticlePercent,
        double silkStepSpeedParticlePercent,
        int silkStepMaxCharges,
        double silkStepRechargeSeconds,
        double deadlyGaleSpeedMultiplier,
        double deadlyGaleMaxRangeBlocks,
        double deadlyGaleTrailParticlePercent,
        double deadlyGaleReturnBurstParticlePercent,
        boolean enableBlossomHurricane,
        double blossomHurricaneBaseRadiusBlocks,
        double blossomHurricaneDownwardExtensionBlocks,
        double blossomHurricaneExpansionSpeedBlocksPerSecond,
        double blossomHurricaneRadiusPerEntityBlocks,
        double blossomHurricaneMaxRadiusBlocks,
        double blossomHurricaneMinOrbitDegreesPerSecond,
        double blossomHurricaneMaxOrbitDegreesPerSecond,
        double blossomHurricaneVerticalWanderIntensityPercent,
        double blossomHurricaneVerticalWanderSpeedBlocksPerSecond,
        double blossomHurricaneFadeSeconds,
        double blossomHurricaneParticlePercent,
        double blossomHurricaneOrbitIntensityPercent,
        double blossomHurricaneRadialWanderPercent,
        double blossomHurricaneRadialWanderSpeedBlocksPerSecond,
        double blossomHurricaneReleaseMomentumMultiplier,
        int blossomHurricaneWindLayerCount,
        double blossomHurricaneWindScalePercent,
        double blossomHurricaneWindOffsetPercent,
        double blossomHurricaneWindSpinDegreesPerSecond
) {
    // Built from an encoder taking (buf, data) and a decoder taking buf. The types split into 4
    // booleans, 5 ints and 35 doubles, and each read must use the same method as its write:
    // reading an int slot with readDouble would consume the wrong number of bytes and shift every
    // later field.
    public static final StreamCodec<RegistryFriendlyByteBuf, BelraVikConfigData> CODEC = StreamCodec.of(
            (buf, data) -> {
                // The Windswept values come first, matching the first four record components.
                buf.writeBoolean(data.enableWindswept());
                buf.writeInt(data.windsweptMaxStacks());
                buf.writeDouble(data.windsweptAttackSpeedPercentPerStack());
                buf.writeDouble(data.windsweptDecaySeconds());
                // The Graceful Death settings follow; its enable flag is a boolean, so it uses
                // writeBoolean, matched by readBoolean in the fifth constructor argument.
                buf.writeBoolean(data.enableGracefulDeath());
                buf.writeInt(data.gracefulDeathMaxStacks());
                buf.writeDouble(data.gracefulDeathDecaySeconds());
                buf.writeDouble(data.gracefulDeathRadiusPerStack());
                buf.writeDouble(data.gracefulDeathDamageBonusPercent());
                // The three particle percentages sit here, after the Graceful Death values rather
                // than beside their own features, because the write order follows the record's
                // declaration order and not feature grouping.
                buf.writeDouble(data.windsweptParticlePercent());
                buf.writeDouble(data.gracefulDeathMarkParticlePercent());
                buf.writeDouble(data.detonationParticlePercent());
                // Silk Step begins with its speed level, an int, then mixes doubles, a boolean and
                // another int, so the reader needs the same readInt and readBoolean calls at these
                // exact positions.
                buf.writeInt(data.silkStepSpeedLevel());
                buf.writeDouble(data.silkStepSpeedDurationSeconds());
                buf.writeDouble(data.silkStepDistanceBlocks());
                buf.writeBoolean(data.silkStepInvulnerable());
                buf.writeDouble(data.silkStepParticlePercent());
                buf.writeDouble(data.silkStepSpeedParticlePercent());
                buf.writeInt(data.silkStepMaxCharges());
                buf.writeDouble(data.silkStepRechargeSeconds());
                // The four Deadly Gale doubles, including the maximum range that DeadlyGaleTest
                // sets to 20 and then back to 128.
                buf.writeDouble(data.deadlyGaleSpeedMultiplier());
                buf.writeDouble(data.deadlyGaleMaxRangeBlocks());
                buf.writeDouble(data.deadlyGaleTrailParticlePercent());
                buf.writeDouble(data.deadlyGaleReturnBurstParticlePercent());
                // The Blossom Hurricane group starts with its enable flag, followed by the doubles
                // that shape the vortex and its capture radius.
                buf.writeBoolean(data.enableBlossomHurricane());
                buf.writeDouble(data.blossomHurricaneBaseRadiusBlocks());
                buf.writeDouble(data.blossomHurricaneDownwardExtensionBlocks());
                buf.writeDouble(data.blossomHurricaneExpansionSpeedBlocksPerSecond());
                buf.writeDouble(data.blossomHurricaneRadiusPerEntityBlocks());
                buf.writeDouble(data.blossomHurricaneMaxRadiusBlocks());
                buf.writeDouble(data.blossomHurricaneMinOrbitDegreesPerSecond());
                buf.writeDouble(data.blossomHurricaneMaxOrbitDegreesPerSecond());
                buf.writeDouble(data.blossomHurricaneVerticalWanderIntensityPercent());
                buf.writeDouble(data.blossomHurricaneVerticalWanderSpeedBlocksPerSecond());
                buf.writeDouble(data.blossomHurricaneFadeSeconds());
                buf.writeDouble(data.blossomHurricaneParticlePercent());
                buf.writeDouble(data.blossomHurricaneOrbitIntensityPercent());
                buf.writeDouble(data.blossomHurricaneRadialWanderPercent());
                buf.writeDouble(data.blossomHurricaneRadialWanderSpeedBlocksPerSecond());
                buf.writeDouble(data.blossomHurricaneReleaseMomentumMultiplier());
                // The layer count is the only int in the hurricane group; the reader's matching
                // readInt sits fourth from the end.
                buf.writeInt(data.blossomHurricaneWindLayerCount());
                buf.writeDouble(data.blossomHurricaneWindScalePercent());
                buf.writeDouble(data.blossomHurricaneWindOffsetPercent());
                // The last write; with the reader's final readDouble it leaves no readable bytes
                // after decoding, which ConfigTest asserts.
                buf.writeDouble(data.blossomHurricaneWindSpinDegreesPerSecond());
            },
            buf -> new BelraVikConfigData(
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readInt(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readBoolean(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readInt(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readBoolean(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readInt(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble()
            )
    );
}
