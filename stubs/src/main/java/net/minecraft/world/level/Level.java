// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.phys.AABB;

/** A world: its clock and its solid blocks. Cells below y = 0 are the floor. */
public abstract class Level {
    protected long gameTime;
    private final Set<Long> solidBlocks = new HashSet<>();

    public long getGameTime() {
        return gameTime;
    }

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 320;
    }

    public void setBlock(int x, int y, int z, boolean solid) {
        if (solid) {
            solidBlocks.add(pack(x, y, z));
        } else {
            solidBlocks.remove(pack(x, y, z));
        }
    }

    public boolean isSolid(int x, int y, int z) {
        return y < 0 || solidBlocks.contains(pack(x, y, z));
    }

    /** True when no solid block overlaps the box. */
    public boolean noBlockCollision(AABB box) {
        for (int x = floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (isSolid(x, y, z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * How far the box may move along one axis (0 x, 1 y, 2 z) before it meets a solid block.
     */
    public double collide(AABB box, int axis, double distance) {
        if (distance == 0.0) {
            return 0.0;
        }
        AABB swept = box.expandTowards(axis == 0 ? distance : 0, axis == 1 ? distance : 0, axis == 2 ? distance : 0);
        for (int x = floor(swept.minX); x < Math.ceil(swept.maxX); x++) {
            for (int y = floor(swept.minY); y < Math.ceil(swept.maxY); y++) {
                for (int z = floor(swept.minZ); z < Math.ceil(swept.maxZ); z++) {
                    if (!isSolid(x, y, z)) {
                        continue;
                    }
                    double cellMin = axis == 0 ? x : axis == 1 ? y : z;
                    if (distance > 0 && cellMin >= box.max(axis) - 1.0E-7) {
                        distance = Math.min(distance, cellMin - box.max(axis));
                    } else if (distance < 0 && cellMin + 1 <= box.min(axis) + 1.0E-7) {
                        distance = Math.max(distance, cellMin + 1 - box.min(axis));
                    }
                }
            }
        }
        return distance;
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }

    private static long pack(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
}
