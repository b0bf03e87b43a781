// Stand-in for the Mod Menu API (not available here): how Mod Menu asks a mod for its config screen. See README.md.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
