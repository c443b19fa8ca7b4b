/*
 * Generates a setter for field_7507 on class_1657. @Mutable lifts its final flag, so BotSkinMixin
 * can swap in a whole new GameProfile.
 */
package pvp.creeper.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1657.class)
public interface PlayerProfileAccessor {
    @Mutable
    @Accessor("field_7507")
    void creeperpvp$setGameProfile(GameProfile gameProfile);
}
