// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The client's own player. It shares its inventory with the server's player (one JVM). */
public class LocalPlayer extends Player {
    public final ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, String name, Inventory inventory) {
        super(level, name, inventory);
    }
}
