// Stand-in for the Mod Menu API (not available here): how Mod Menu asks a mod for its config screen. See README.md.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
