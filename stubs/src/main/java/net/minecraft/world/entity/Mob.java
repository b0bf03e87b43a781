// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob, such as a zombie. */
public class Mob extends LivingEntity {
    public Mob(String type, Level level, float width, float height) {
        super(type, level, width, height, 3.0);
    }
}
