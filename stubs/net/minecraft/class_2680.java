// Stand-in for Minecraft's BlockState (intermediary class_2680), for this mod's code only: the single state of a block.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isSideSolidFullSquare: every solid block here is a full cube */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
        return block.solid;
    }

    /** isAir */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** getCollisionShape */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return new class_265(!block.solid);
    }

    /** isOf */
    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
