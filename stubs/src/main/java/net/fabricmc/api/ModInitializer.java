// Stand-in for Fabric Loader (part of the stand-in loader): the "main" entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
