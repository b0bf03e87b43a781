// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS;

    public int id() {
        return ordinal();
    }
}
