// Stand-in for Minecraft's LivingEntity (intermediary class_1309), for this mod's code only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    float health, maxHealth;
    float absorption;
    float field_6253; // lastDamageTaken
    int deaths; // how many times it has died (stand-in's own)
    class_1282 recentDamageSource;
    class_1309 primeAdversary;
    class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;
    final Map<class_1304, class_1799> armor = new HashMap<>();
    class_1799 activeItem = class_1799.field_8037; // the item being used, empty when none
    int itemUseTime; // ticks the active item has been used
    final Map<class_6880<?>, class_1293> effects = new HashMap<>();
    final Map<class_6880<?>, Double> attributes = new HashMap<>();

    protected class_1309(class_1299<?> type, class_1937 world, String name, float width, float height, float eyeHeight, float maxHealth) {
        super(type, world, name, width, height, eyeHeight);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    // tick (declared here as the hit-cooldown mixin's target): the hurt timer runs down.
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6008 > 0) field_6008--;
    }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0; } // isAlive

    public float method_6032() { return health; } // getHealth

    // Takes damage (stand-in's own; the game's damage path): a hit while the hurt timer is above 10 is ignored,
    // one that lands sets it to 20. ALLOW_DAMAGE may refuse it; at 0 health the entity dies, otherwise AFTER_DAMAGE
    // follows.
    public boolean damage(class_1282 source, float amount) {
        // A hit while the timer exceeds 10 is dropped whole; Minecraft still deals the part above
        // the last damage taken.
        if (!method_5805() || invulnerable || field_6008 > 10) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        field_6008 = 20;
        field_6253 = amount;
        recentDamageSource = source;
        if (source.method_5529() instanceof class_1309 attacker) primeAdversary = attacker;
        float fromAbsorption = Math.min(absorption, amount);
        absorption -= fromAbsorption;
        health = Math.max(0, health - (amount - fromAbsorption));
        if (health <= 0 && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount) && !useTotem()) {
            deaths++;
            die(source);
        } else {
            ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, amount, false);
        }
        return true;
    }

    // tryUseTotem: a totem of undying held in either hand is used up instead of the death, leaving 1 health.
    boolean useTotem() {
        for (class_1799 held : new class_1799[] {method_6047(), method_6079()})
            if (held.method_31574(class_1802.field_8288)) {
                held.method_7934(1);
                // Sets only health; Minecraft's totem also clears effects and grants regeneration,
                // absorption and fire resistance.
                health = 1;
                return true;
            }
        return false;
    }

    // Death (stand-in's own): AFTER_DEATH, then the entity is gone. Players respawn instead (class_3222).
    void die(class_1282 source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        removalReason = class_5529.field_26998;
    }

    public void method_6033(float h) { health = Math.max(0, Math.min(h, method_6063())); } // setHealth

    public float method_6063() { return maxHealth; } // getMaxHealth

    public float method_6067() { return absorption; } // getAbsorptionAmount

    public void method_6073(float a) { absorption = Math.max(0, a); } // setAbsorptionAmount

    public class_1282 method_6081() { return recentDamageSource; } // getRecentDamageSource

    public class_1309 method_6124() { return primeAdversary; } // getPrimeAdversary

    // hands and items
    public void method_23667(class_1268 hand, boolean fromServer) { } // swingHand

    public class_1799 method_6047() { return mainHand; } // getMainHandStack

    public class_1799 method_6079() { return offHand; } // getOffHandStack

    public class_1799 method_6118(class_1304 slot) { return armor.getOrDefault(slot, class_1799.field_8037); } // getEquippedStack

    public class_1799 method_6030() { return activeItem; } // getActiveItem

    public boolean method_6115() { return !activeItem.method_7960(); } // isUsingItem

    public int method_6048() { return method_6115() ? itemUseTime : 0; } // getItemUseTime

    public boolean method_6039() { return method_6115() && activeItem.method_31574(class_1802.field_8255); } // isBlocking: raising a shield

    // status effects and attributes
    public boolean method_6059(class_6880<?> effect) { return effects.containsKey(effect); } // hasStatusEffect

    public boolean method_6092(class_1293 effect) { // addStatusEffect
        // Replaces any effect of that kind; Minecraft merges with it.
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6012() { // clearStatusEffects
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public double method_45325(class_6880<?> attribute) { return attributes.getOrDefault(attribute, 0.0); } // getAttributeValue
}
