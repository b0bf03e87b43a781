// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public interface ParticleOptions {
    Identifier id();
}
