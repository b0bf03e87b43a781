// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** The in-game HUD. The game's own elements (hotbar, hearts) are not drawn by this stand-in. */
public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
