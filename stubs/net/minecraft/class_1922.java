// Stand-in for Minecraft's BlockView (intermediary class_1922), for this mod's code only.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos); // getBlockState

    class_3965 method_17742(class_3959 context); // raycast
}
