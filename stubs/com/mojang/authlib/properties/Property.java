// Stand-in for Mojang authlib's Property, for this mod's code only.
package com.mojang.authlib.properties;

/** One profile property; the signature may be null. */
public record Property(String name, String value, String signature) {
}
