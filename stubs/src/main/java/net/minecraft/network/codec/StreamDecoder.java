// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
