// Stand-in for Minecraft's GameMode (intermediary class_1934), for this mod's code only.
package net.minecraft;

public enum class_1934 {
    /** SURVIVAL */
    field_9215("survival"),
    /** CREATIVE */
    field_9220("creative"),
    /** ADVENTURE */
    field_9216("adventure"),
    /** SPECTATOR */
    field_9219("spectator");

    public final String id;

    class_1934(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
