// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's copy of the world; its clock follows the server's. */
public class ClientLevel extends Level {
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
