/*
 * At the start of every method_61737 call on class_9892, passes the four shadowed final fields to
 * SimTrace.explosion. This runs before the method's own body and leaves its return value
 * untouched.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pvp.creeper.bot.SimTrace;

@Mixin(class_9892.class)
public abstract class ExplosionTraceMixin {
    @Shadow @Final private class_3218 field_52622;
    @Shadow @Final private class_243 field_52623;
    @Shadow @Final private class_1297 field_52624;
    @Shadow @Final private float field_52625;

    @Inject(method = "method_61737", at = @At("HEAD"))
    private void creeperpvp$trace(CallbackInfoReturnable<Integer> cb) {
        // The argument order differs from the field order: field_52624 goes second and field_52623
        // third.
        SimTrace.explosion(field_52622, field_52624, field_52623, field_52625);
    }
}
