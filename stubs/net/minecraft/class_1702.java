// Stand-in for Minecraft's HungerManager (intermediary class_1702), for this mod's code only.
package net.minecraft;

public class class_1702 {
    int foodLevel = 20;
    float saturation = 5.0f;

    public int method_7586() { return foodLevel; } // getFoodLevel

    public void method_7580(int v) { foodLevel = v; } // setFoodLevel

    public float method_7589() { return saturation; } // getSaturationLevel

    public void method_7581(float v) { saturation = v; } // setSaturationLevel
}
