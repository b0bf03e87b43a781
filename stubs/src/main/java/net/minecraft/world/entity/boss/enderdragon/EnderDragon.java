// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public EnderDragon(Level level) {
        super("ender_dragon", level, 16.0F, 8.0F);
    }
}
