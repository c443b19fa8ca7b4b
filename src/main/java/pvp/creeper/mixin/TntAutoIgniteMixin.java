/*
 * After method_9567 on class_2248 finishes, checks three things: auto-ignite is on, the placed
 * state is field_10375, and the world is a class_3218. If all hold, the block at pos is cleared to
 * field_10124's default state. A class_1541 is then spawned there with the configured fuse, spawn
 * height and upward velocity.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pvp.creeper.config.Config;

@Mixin(class_2248.class)
public abstract class TntAutoIgniteMixin {
    /**
     * When a TNT block is placed on the server, it is replaced by primed TNT using the
     * configured fuse, spawn height and optional sideways drift.
     */
    @Inject(method = "method_9567", at = @At("TAIL"))
    private void creeperpvp$autoIgnite(class_1937 world, class_2338 pos, class_2680 state,
            class_1309 entity, class_1799 stack, CallbackInfo cb) {
        if (Config.tntAutoIgnite && state.method_27852(class_2246.field_10375)
                && world instanceof class_3218 serverWorld) {
            // The block is cleared before the entity spawns at the same position.
            serverWorld.method_8501(pos, class_2246.field_10124.method_9564());
            // x and z are offset by 0.5 and y by tntRise, so with tntRise 0.5 a block at (10, 64,
            // -3) spawns the entity at (10.5, 64.5, -2.5).
            class_1541 primed = new class_1541(serverWorld,
                    pos.method_10263() + 0.5, pos.method_10264() + Config.tntRise, pos.method_10260() + 0.5, entity);
            primed.method_6967(Config.tntFuse);
            // Each horizontal component is (r * 2 - 1) * drift, so with tntDrift off both are zero
            // whatever r is; upward speed is always 0.2.
            double drift = Config.tntDrift ? 0.02 : 0.0;
            primed.method_18799(new class_243(
                    (serverWorld.field_9229.method_43058() * 2.0 - 1.0) * drift, 0.2,
                    (serverWorld.field_9229.method_43058() * 2.0 - 1.0) * drift));
            // The entity is added only after its fuse and velocity are set.
            serverWorld.method_8649(primed);
        }
    }
}
