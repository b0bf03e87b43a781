// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
