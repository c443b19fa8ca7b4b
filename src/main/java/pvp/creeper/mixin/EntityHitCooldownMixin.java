/*
 * At the start of each method_5773 call on class_1309, when the mod is enabled, a class_1548
 * entity has its field_6008 timer lowered to 10 plus the configured ticks whenever the timer is
 * higher.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1548;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pvp.creeper.CreeperPvpTweaks;
import pvp.creeper.config.Config;

@Mixin(class_1309.class)
public abstract class EntityHitCooldownMixin {
    /**
     * Caps a creeper's remaining hurt cooldown at 10 + the configured cooldown ticks.
     */
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void creeperpvp$shortenCreeperHitCooldown(CallbackInfo ci) {
        if (!Config.enabled) {
            return;
        }

        if ((Object) this instanceof class_1548) {
            EntityRegenAccessor living = (EntityRegenAccessor) this;
            // With a cooldown of 5 the cap is 15, so a timer of 20 becomes 15 and a timer of 12 is
            // left as it is.
            int clamp = 10 + Config.creeperHitCooldown;
            if (living.creeperpvp$getTimeUntilRegen() > clamp) {
                living.creeperpvp$setTimeUntilRegen(clamp);
                // Reported only when a value was actually lowered.
                CreeperPvpTweaks.noteClampApplied(clamp);
            }
        }
    }
}
