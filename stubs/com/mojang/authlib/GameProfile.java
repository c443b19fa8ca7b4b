// Stand-in for Mojang authlib's GameProfile (record style, as in authlib 7), for this mod's code only.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

/** A player's identity: id, name and properties such as the skin textures. */
public record GameProfile(UUID id, String name, PropertyMap properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, new PropertyMap());
    }
}
