// Stand-in for Mod Menu's ModMenuApi (the "modmenu" entrypoint), for this mod's code only.
package com.terraformersmc.modmenu.api;

/**
 * Abstract here; Mod Menu's default returns a factory giving null.
 */
public interface ModMenuApi {
    /** The factory of this mod's config screen, opened from the mod list. */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
