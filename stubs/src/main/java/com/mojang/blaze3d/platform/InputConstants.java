// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM }

    private InputConstants() {
    }
}
