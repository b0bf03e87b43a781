// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
