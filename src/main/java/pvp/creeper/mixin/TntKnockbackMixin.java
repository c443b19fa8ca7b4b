/*
 * Rewrites the vector argument of two class_1297 methods, method_60491 and method_45319, at their
 * start. It passes the vector through one shared scaler that only acts on class_1541 entities
 * while the mod is enabled. require = 0 lets either target be absent without failing the load.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import pvp.creeper.config.Config;

@Mixin(class_1297.class)
public abstract class TntKnockbackMixin {
    /**
     * Scales velocity added to primed TNT by one flat multiplier; 1.0 leaves it untouched.
     */
    @ModifyVariable(method = "method_60491(Lnet/minecraft/class_243;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_243 creeperpvp$scaleTntPush(class_243 velocity) {
        return creeperpvp$scale(velocity);
    }

    @ModifyVariable(method = "method_45319(Lnet/minecraft/class_243;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_243 creeperpvp$scaleTntPushInternal(class_243 velocity) {
        return creeperpvp$scale(velocity);
    }

    private class_243 creeperpvp$scale(class_243 velocity) {
        // Non-TNT entities, and any entity while the mod is disabled, get the vector back
        // unchanged.
        if (!Config.enabled || !((Object) this instanceof class_1541)) {
            return velocity;
        }
        double mult = Config.tntBlastKnockback;
        // A multiplier of exactly 1.0 skips method_1021 and returns the same instance; any other
        // value, including 0, goes through it.
        return mult == 1.0 ? velocity : velocity.method_1021(mult);
    }
}
