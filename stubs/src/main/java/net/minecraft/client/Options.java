// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.client;

public class Options {
    /** Ticks within which a second tap of the sprint key counts as a double tap. */
    private final OptionInstance<Integer> sprintWindow = new OptionInstance<>(7);

    public OptionInstance<Integer> sprintWindow() {
        return sprintWindow;
    }
}
