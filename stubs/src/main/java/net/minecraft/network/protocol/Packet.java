// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network.protocol;

/** A game packet, applied on the receiving side by the listener T. */
public interface Packet<T> {
    void handle(T listener);
}
