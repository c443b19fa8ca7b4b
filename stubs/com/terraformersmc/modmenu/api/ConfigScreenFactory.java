// Stand-in for Mod Menu's ConfigScreenFactory, for this mod's code only.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

/** Makes a mod's config screen; parent is the screen to go back to. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
