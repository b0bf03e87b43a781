// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.world.entity.player;

public record Input(boolean forward, boolean backward, boolean left, boolean right) {
    public static final Input EMPTY = new Input(false, false, false, false);
}
