// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level: a position, a motion applied each tick (with gravity and a floor), a box. */
public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    private final String type;
    private final float width;
    private final float height;
    protected Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean noGravity;
    private boolean removed;
    private int remainingFireTicks;
    public boolean onGround;
    public boolean horizontalCollision;
    public boolean hurtMarked;
    public boolean noPhysics;
    public int invulnerableTime;
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();

    protected Entity(String type, Level level, float width, float height) {
        this.type = type;
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public String getTypeName() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The unit vector the entity looks along, from its pitch (xRot) and yaw (yRot). */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0);
    }

    public float getBbHeight() {
        return height;
    }

    public float getBbWidth() {
        return width;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isPassenger() {
        return getVehicle() != null;
    }

    /**
     * Always null here: no entity rides another.
     */
    public Entity getVehicle() {
        return null;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Empty here: no fall distance is tracked, so there is no fall damage.
     */
    public void resetFallDistance() {
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public int getAirSupply() {
        // Air never runs down here, even under water; it always reports the 300 maximum.
        return getMaxAirSupply();
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** One game tick: counters run down and the entity moves by its motion. */
    public void tick() {
        // Burning only counts down here and deals no damage, unlike Minecraft.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        move();
    }

    /** Moves by the motion, stopped by solid blocks unless noPhysics, then applies gravity and drag. */
    protected void move() {
        Vec3 motion = deltaMovement;
        if (noPhysics) {
            setPos(x + motion.x, y + motion.y, z + motion.z);
        } else {
            AABB box = getBoundingBox();
            double dy = level.collide(box, 1, motion.y);
            box = box.move(0, dy, 0);
            double dx = level.collide(box, 0, motion.x);
            box = box.move(dx, 0, 0);
            double dz = level.collide(box, 2, motion.z);
            setPos(x + dx, y + dy, z + dz);
            onGround = motion.y < 0 && dy != motion.y;
            horizontalCollision = dx != motion.x || dz != motion.z;
            motion = new Vec3(dx != motion.x ? 0 : motion.x, dy != motion.y ? 0 : motion.y, dz != motion.z ? 0 : motion.z);
        }
        // Every entity here gets the same gravity and drag and none steps up onto blocks, while
        // Minecraft sets these per kind of entity.
        double drag = onGround && !noPhysics ? 0.546 : 0.91;
        double vertical = noGravity ? motion.y : (motion.y - 0.08) * 0.98;
        deltaMovement = new Vec3(motion.x * drag, vertical, motion.z * drag);
    }
}
