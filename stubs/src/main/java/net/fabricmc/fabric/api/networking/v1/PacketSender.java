// Stand-in for Fabric API (not available here): events, key mappings and networking. See README.md.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
