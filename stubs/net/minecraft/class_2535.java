// Stand-in for Minecraft's ClientConnection (intermediary class_2535), for this mod's code only: a client's connection.
package net.minecraft;

public class class_2535 {
}
