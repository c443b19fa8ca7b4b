/*
 * Gives read and write access to field_6008 on class_1297, which EntityHitCooldownMixin uses as
 * the creeper's hurt timer.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1297.class)
public interface EntityRegenAccessor {
    @Accessor("field_6008")
    int creeperpvp$getTimeUntilRegen();

    @Accessor("field_6008")
    void creeperpvp$setTimeUntilRegen(int invulnerableTime);
}
