// Stand-in for Fabric Loader (part of the stand-in loader): the "client" entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
