// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** The in-game HUD. The game's own elements (hotbar, hearts) are not drawn by this stand-in. */
public class Hud {
    /** The HUD is hidden with F1, which no one presses here. */
    public boolean isHidden() {
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
