/*
 * Reports explosions to Tracker from the start of two entity methods: method_7006 on class_1548
 * and method_6971 on class_1541. Both nested mixins run the same guard and make the same call
 * before the target method's own body runs.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1541;
import net.minecraft.class_1548;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pvp.creeper.bot.Tracker;

/**
 * A holder only; the nested classes are the actual mixins.
 */
public final class ExplosionTrackerMixin {
    private ExplosionTrackerMixin() {
    }

    @Mixin(class_1548.class)
    public static abstract class Creeper {
        @Inject(method = "method_7006", at = @At("HEAD"))
        private void creeperpvp$track(CallbackInfo cb) {
            // Skips the call whenever method_8608 on the result of method_73183 returns true; the
            // same guard is repeated for TNT.
            if (!((class_1548) (Object) this).method_73183().method_8608()) {
                Tracker.onExplode((class_1548) (Object) this);
            }
        }
    }

    @Mixin(class_1541.class)
    public static abstract class Tnt {
        @Inject(method = "method_6971", at = @At("HEAD"))
        private void creeperpvp$track(CallbackInfo cb) {
            if (!((class_1541) (Object) this).method_73183().method_8608()) {
                Tracker.onExplode((class_1541) (Object) this);
            }
        }
    }
}
