// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.util;

import java.util.Random;

/**
 * Only three methods here; Minecraft's RandomSource declares many more.
 */
public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    double nextDouble();

    double nextGaussian();

    int nextInt(int bound);
}
