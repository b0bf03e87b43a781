// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
