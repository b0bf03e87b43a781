// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
