// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

/** The movement keys held. */
public class ClientInput {
    public Input keyPresses = Input.EMPTY;
}
