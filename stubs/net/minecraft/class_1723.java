// Stand-in for Minecraft's PlayerScreenHandler (intermediary class_1723; its ScreenHandler base class_1703 merged in), for
// this mod's code only.
package net.minecraft;

public class class_1723 {
    public final class_1661 inventory;

    public class_1723(class_1661 inventory) {
        this.inventory = inventory;
    }

    /** sendContentUpdates */
    public void method_7623() {
    }
}
