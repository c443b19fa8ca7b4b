// Stand-in for Minecraft's ConnectedClientData (intermediary class_8792), for this mod's code only: data a client
// brings when it connects.
package net.minecraft;

public class class_8792 {
}
