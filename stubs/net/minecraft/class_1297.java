// Stand-in for Minecraft's Entity (intermediary class_1297), for this mod's code only.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private static int nextId;

    public int field_6008; // timeUntilRegen (hurt timer)
    public int field_6012; // age
    public double field_6017; // fallDistance

    final class_1299<?> type;
    class_1937 world;
    final int id = ++nextId;
    UUID uuid = UUID.randomUUID();
    String name; // shown by getName
    class_243 pos = class_243.field_1353;
    class_243 velocity = class_243.field_1353;
    float yaw, pitch;
    boolean onGround, sprinting, sneaking, invisible, invulnerable;
    int fireTicks;
    float width, height, eyeHeight;
    class_5529 removalReason;
    double gravity = 0.08; // pulled down by this much each tick

    protected class_1297(class_1299<?> type, class_1937 world, String name, float width, float height, float eyeHeight) {
        this.type = type;
        this.world = world;
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    // tick: the entity ages and moves.
    public void method_5773() {
        field_6012++;
        if (fireTicks > 0) fireTicks--;
        move();
    }

    // One tick of movement (stand-in's own): gravity, then the step; landing on a solid block stops the fall;
    // drag in the air, friction on the ground.
    void move() {
        double vx = velocity.field_1352, vy = velocity.field_1351 - gravity, vz = velocity.field_1350;
        double x = pos.field_1352 + vx, y = pos.field_1351 + vy, z = pos.field_1350 + vz;
        onGround = false;
        if (vy <= 0 && world.solid(class_2338.method_49637(x, y, z))) {
            y = Math.floor(y) + 1;
            vy = 0;
            onGround = true;
        }
        pos = new class_243(x, y, z);
        double slow = onGround ? 0.6 : 0.98;
        velocity = new class_243(vx * slow, vy * 0.98, vz * slow);
    }

    public class_1299<?> method_5864() { return type; } // getType

    public class_1937 method_73183() { return world; } // the entity's world

    public int method_5628() { return id; } // getId

    public UUID method_5667() { return uuid; } // getUuid

    public class_2561 method_5477() { return class_2561.method_43470(name); } // getName

    public class_5455 method_56673() { return world.method_8503().method_30611(); } // getRegistryManager

    // position
    public class_243 method_73189() { return pos; }

    public double method_23317() { return pos.field_1352; } // getX

    public double method_23318() { return pos.field_1351; } // getY

    public double method_23321() { return pos.field_1350; } // getZ

    public double method_23320() { return pos.field_1351 + eyeHeight; } // getEyeY

    public float method_5751() { return eyeHeight; } // getStandingEyeHeight

    public class_243 method_33571() { return new class_243(pos.field_1352, method_23320(), pos.field_1350); } // getEyePos

    public class_2338 method_24515() { return class_2338.method_49638(pos); } // getBlockPos

    public void method_5814(double x, double y, double z) { pos = new class_243(x, y, z); } // setPosition

    public void method_5859(double x, double y, double z) { method_5814(x, y, z); } // requestTeleport

    // refreshPositionAndAngles
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_238 method_5829() { // getBoundingBox
        double w = width / 2;
        return new class_238(pos.field_1352 - w, pos.field_1351, pos.field_1350 - w, pos.field_1352 + w, pos.field_1351 + height, pos.field_1350 + w);
    }

    public boolean method_24828() { return onGround; } // isOnGround

    // velocity
    public class_243 method_18798() { return velocity; } // getVelocity

    public void method_18799(class_243 v) { velocity = v; } // setVelocity

    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); } // setVelocity

    public void method_60491(class_243 v) { velocity = velocity.method_1019(v); } // addVelocity

    public void method_45319(class_243 v) { velocity = velocity.method_1019(v); } // addVelocityInternal

    // rotation
    public float method_36454() { return yaw; } // getYaw

    public float method_36455() { return pitch; } // getPitch

    public class_243 method_5720() { // getRotationVector
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    // distances
    public double method_5707(class_243 v) { return pos.method_1025(v); } // squaredDistanceTo

    public double method_5858(class_1297 e) { return pos.method_1025(e.pos); } // squaredDistanceTo

    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); } // distanceTo

    // raycast along the look direction over the world's blocks
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eye = method_33571();
        class_243 end = eye.method_1019(method_5720().method_1021(maxDistance));
        // tickDelta and includeFluids are ignored here; Minecraft uses them for the eye position
        // and fluid handling.
        return world.method_17742(new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
    }

    // isInsideWall: the block at the eyes is solid
    public boolean method_5757() { return world.solid(class_2338.method_49638(method_33571())); }

    // flags
    public boolean method_5624() { return sprinting; } // isSprinting

    public boolean method_5715() { return sneaking; } // isSneaking

    public boolean method_5767() { return invisible; } // isInvisible

    public void method_5684(boolean v) { invulnerable = v; } // setInvulnerable

    public boolean method_5809() { return fireTicks > 0; } // isOnFire

    public void method_5646() { fireTicks = 0; } // extinguish

    public boolean method_7325() { return false; } // isSpectator

    /**
     * Nothing is stored and the answer is always true; Minecraft keeps the tag and answers false
     * for a duplicate or past 1024 tags.
     */
    public boolean method_5780(String tag) { return true; } // addCommandTag

    // removal
    public boolean method_5805() { return removalReason == null; } // isAlive

    public void method_31472() { removalReason = class_5529.field_26999; } // discard

    public class_5529 method_35049() { return removalReason; } // getRemovalReason

    // Entity.RemovalReason
    public enum class_5529 {
        field_26998, // KILLED
        field_26999 // DISCARDED
    }
}
