/*
 * Scales particle counts by a config percentage, either rounding to the nearest count or rounding
 * randomly so the average equals the exact scaled value.
 */
package belravik.special;

import net.minecraft.util.RandomSource;

final class ParticleScaling {
    private ParticleScaling() {
    }

    static int stochastic(int baseCount, double percent, RandomSource random) {
        if (baseCount <= 0 || percent <= 0.0) {
            return 0;
        }
        double scaled = baseCount * percent / 100.0;
        // For example, 3 at 50% gives 1, plus a 50% chance of 2.
        int whole = (int) Math.floor(scaled);
        return whole + (random.nextDouble() < scaled - whole ? 1 : 0);
    }

    static int rounded(int baseCount, double percent) {
        if (baseCount <= 0 || percent <= 0.0) {
            return 0;
        }
        return (int) Math.round(baseCount * percent / 100.0);
    }
}
