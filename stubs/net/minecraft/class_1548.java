// Stand-in for Minecraft's CreeperEntity (intermediary class_1548), for this mod's code only.
package net.minecraft;

public class class_1548 extends class_1309 {
    int field_7227; // currentFuseTime
    int field_7228 = 30; // fuseTime
    int fuseSpeed = -1; // +1 while the fuse burns, -1 while it goes back
    boolean ignited, persistent, aiDisabled;
    final class_1389 igniteGoal = new class_1389(this);

    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world, "Creeper", 0.6f, 1.7f, 1.445f, 20f);
    }

    public void method_5971() { persistent = true; } // setPersistent

    public boolean method_5987() { return aiDisabled; } // isAiDisabled

    public boolean method_7000() { return ignited; } // isIgnited

    public void method_7004() { ignited = true; } // ignite

    // explode: the server runtime adds the blast; the creeper is gone afterwards.
    private void method_7006() {
        method_31472();
    }
}
