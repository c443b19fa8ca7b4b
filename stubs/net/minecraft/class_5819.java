// Stand-in for Minecraft's Random (intermediary class_5819), for this mod's code only.
package net.minecraft;

public interface class_5819 {
    // create
    static class_5819 method_43047() {
        java.util.Random r = new java.util.Random();
        return new class_5819() {
            public int method_43048(int bound) { return r.nextInt(bound); }
            public boolean method_43056() { return r.nextBoolean(); }
            public float method_43057() { return r.nextFloat(); }
            public double method_43058() { return r.nextDouble(); }
            public double method_43059() { return r.nextGaussian(); }
        };
    }

    int method_43048(int bound); // nextInt

    boolean method_43056(); // nextBoolean

    float method_43057(); // nextFloat

    double method_43058(); // nextDouble

    double method_43059(); // nextGaussian
}
