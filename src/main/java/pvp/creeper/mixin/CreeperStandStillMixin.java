package pvp.creeper.mixin;

import net.minecraft.class_1389;
import net.minecraft.class_1548;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pvp.creeper.config.Config;

@Mixin(class_1389.class)
public abstract class CreeperStandStillMixin {
    @Shadow @Final private class_1548 field_6608;

    /**
     * While the creeper is ignited, the swell goal may always start, so the creeper stops
     * and waits for its fuse in place.
     */
    @Inject(method = "method_6264", at = @At("HEAD"), cancellable = true)
    private void creeperpvp$holdIfIgnited(CallbackInfoReturnable<Boolean> cb) {
        // Forcing true only while the setting is on and method_7000 holds; otherwise the goal's
        // own check decides.
        if (Config.creeperStandStill && field_6608.method_7000()) {
            cb.setReturnValue(true);
        }
    }
}
