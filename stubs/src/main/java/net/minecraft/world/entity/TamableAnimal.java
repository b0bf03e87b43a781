// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** An animal that a player may tame, such as a wolf. */
public class TamableAnimal extends Mob {
    private UUID owner;

    public TamableAnimal(String type, Level level, float width, float height) {
        super(type, level, width, height);
    }

    public boolean isTame() {
        return owner != null;
    }

    public void tame(LivingEntity newOwner) {
        owner = newOwner.getUUID();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return owner != null && owner.equals(entity.getUUID());
    }
}
