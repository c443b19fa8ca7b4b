// Stand-in for Minecraft's RaycastContext (intermediary class_3959), for this mod's code only.
package net.minecraft;

public class class_3959 {
    final class_243 start, end;
    final class_1297 entity;

    /**
     * Shape and fluid handling are dropped here; Minecraft's context keeps both for the raycast.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.entity = entity;
    }

    // RaycastContext.FluidHandling
    public enum class_242 {
        field_1348 // NONE
    }

    // RaycastContext.ShapeType
    public enum class_3960 {
        field_17558 // COLLIDER
    }
}
