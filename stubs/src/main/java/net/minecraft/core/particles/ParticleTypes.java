// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType CHERRY_LEAVES = of("cherry_leaves");
    public static final SimpleParticleType END_ROD = of("end_rod");
    public static final SimpleParticleType GUST = of("gust");

    private ParticleTypes() {
    }

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
