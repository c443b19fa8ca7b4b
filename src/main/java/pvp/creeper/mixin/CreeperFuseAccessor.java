/*
 * Exposes two creeper fields through generated accessors: field_7227 for reading only, and
 * field_7228 for both reading and writing.
 */
package pvp.creeper.mixin;

import net.minecraft.class_1548;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Fuse fields of the creeper. */
@Mixin(class_1548.class)
public interface CreeperFuseAccessor {
    @Accessor("field_7227")
    int creeperpvp$getFuse();

    @Accessor("field_7228")
    int creeperpvp$getFuseTime();

    @Accessor("field_7228")
    void creeperpvp$setFuseTime(int fuseTime);
}
