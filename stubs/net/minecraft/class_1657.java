// Stand-in for Minecraft's PlayerEntity (intermediary class_1657), for this mod's code only.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile field_7507; // gameProfile
    public class_1723 field_7498; // playerScreenHandler
    final class_1661 inventory; // 41 slots: 0-35 main, 36-39 armor (feet..head), 40 offhand
    final class_1702 hunger = new class_1702();
    final class_1796 cooldowns = new class_1796();
    String gameMode = "survival";
    int lastAttackedTicks; // ticks since the last attack (attack cooldown)
    float attackSpeed = 4.0f; // attacks per second at full cooldown

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world, profile.name(), 0.6f, 1.8f, 1.62f, 20f);
        this.field_7507 = profile;
        this.uuid = profile.id();
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory);
        this.attributes.put(class_5134.field_23721, 1.0);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        lastAttackedTicks++;
    }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(field_7507.name()); } // getName

    public GameProfile method_7334() { return field_7507; } // getGameProfile

    public class_1661 method_31548() { return inventory; } // getInventory

    public class_1702 method_7344() { return hunger; } // getHungerManager

    public class_1796 method_7357() { return cooldowns; } // getItemCooldownManager

    @Override
    public boolean method_7325() { return gameMode.equals("spectator"); } // isSpectator

    public boolean method_68878() { return gameMode.equals("creative"); } // (probable) isCreative

    // The hands and armor are inventory slots.
    @Override
    public class_1799 method_6047() { return inventory.method_5438(inventory.method_67532()); }

    @Override
    public class_1799 method_6079() { return inventory.method_5438(40); }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        int i = slot == class_1304.field_6166 ? 36 : slot == class_1304.field_6172 ? 37 : slot == class_1304.field_6174 ? 38 : 39;
        return inventory.method_5438(i);
    }

    // getAttackCooldownProgress: the share of the cooldown passed, 0..1
    public float method_7261(float baseTime) {
        return (float) class_3532.method_15350((lastAttackedTicks + baseTime) / (20f / attackSpeed), 0, 1);
    }

    // attack: a melee hit on the target with the attack damage, scaled by how far the attack cooldown has come;
    // the cooldown starts again. A hit that lands knocks the target back: 0.4 away from the attacker, 0.5 more along
    // the attacker's facing when it sprints; the target keeps half its horizontal velocity and is lifted off the ground.
    public void method_7324(class_1297 target) {
        // Scales linearly with cooldown; Minecraft squares the progress, so a half-charged hit
        // does 40%, not 60%.
        float damage = (float) method_45325(class_5134.field_23721) * (0.2f + 0.8f * method_7261(0.5f));
        lastAttackedTicks = 0;
        // No critical hits here; Minecraft deals 1.5 times damage when a falling attacker hits.
        if (!(target instanceof class_1309 living) || !living.damage(new class_1282("player", this, this), damage)) return;
        class_243 push = new class_243(target.pos.field_1352 - pos.field_1352, 0, target.pos.field_1350 - pos.field_1350).method_1029().method_1021(0.4);
        if (sprinting) push = push.method_1031(-Math.sin(Math.toRadians(yaw)) * 0.5, 0, Math.cos(Math.toRadians(yaw)) * 0.5);
        class_243 v = target.velocity;
        target.velocity = new class_243(v.field_1352 / 2 + push.field_1352, target.onGround ? Math.min(0.4, v.field_1351 / 2 + 0.4) : v.field_1351,
                v.field_1350 / 2 + push.field_1350);
    }

    // sendMessage: the server player (class_3222) prints it.
    public void method_7353(class_2561 message, boolean overlay) { }
}
