// Stand-in for Minecraft's Stat (intermediary class_3445), for this mod's code only: a stat type applied to one value.
package net.minecraft;

public final class class_3445<T> {
    public final class_3448<T> type;
    public final T value;

    class_3445(class_3448<T> type, T value) {
        this.type = type;
        this.value = value;
    }
}
