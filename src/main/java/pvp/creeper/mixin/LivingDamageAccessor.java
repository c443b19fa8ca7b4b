/*
 * Reads the float field_6253 of class_1309; there is no setter.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface LivingDamageAccessor {
    @Accessor("field_6253")
    float creeperpvp$getLastDamageTaken();
}
