package pvp.creeper.mixin;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8792;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs at the start of method_14570 on class_3324, before that method uses the player.
 */
@Mixin(class_3324.class)
public class BotSkinMixin {
    /**
     * Reads skins/&lt;lowercased name&gt;.txt from the working directory, or the bundled
     * /skins/ resource of the same name, with two lines: textures value, then signature.
     * When found, the joining player's profile gets that skin; no file, or anything that
     * fails, leaves the profile alone.
     */
    @Inject(method = "method_14570", at = @At("HEAD"))
    private void creeperpvp$skin(class_2535 connection, class_3222 player,
            class_8792 cookie, CallbackInfo cb) {
        GameProfile original = player.method_7334();
        // Lowercasing keeps the file lookup independent of name case.
        Path external = Path.of("skins", original.name().toLowerCase() + ".txt");
        String bundled = "/skins/" + original.name().toLowerCase() + ".txt";
        // Without either source the profile is untouched and nothing is logged.
        if (!Files.isRegularFile(external) && BotSkinMixin.class.getResource(bundled) == null) {
            return;
        }
        // The working-directory file wins over the bundled resource when both exist; the
        // resource's stream is closed after the read.
        try (InputStream resource = Files.isRegularFile(external) ? null
                : BotSkinMixin.class.getResourceAsStream(bundled)) {
            List<String> lines = (resource == null
                    ? Files.readAllLines(external)
                    : new String(resource.readAllBytes(),
                            StandardCharsets.UTF_8).lines().toList()).stream()
                    .map(String::trim).filter(line -> !line.isEmpty()).toList();
            // A file of only blank lines is treated as no skin.
            if (lines.isEmpty()) {
                return;
            }

            // Copying keeps every other property of the original profile.
            Multimap<String, Property> properties = LinkedHashMultimap.create(original.properties());
            // Old textures entries are removed so the profile holds exactly one.
            properties.removeAll("textures");
            // With only one line the property is stored unsigned, its signature null.
            properties.put("textures", new Property("textures", lines.get(0),
                    lines.size() > 1 ? lines.get(1) : null));

            // Id and name stay the same; only the property map changes.
            GameProfile skinned = new GameProfile(original.id(), original.name(),
                    new PropertyMap(properties));
            ((PlayerProfileAccessor) player).creeperpvp$setGameProfile(skinned);
        } catch (Exception failure) {
            // Any failure is logged and the join goes on with the original profile.
            LoggerFactory.getLogger("creeper-pvp-bot").warn(
                    "[cbot] skin for {} failed: {}", original.name(), failure.toString());
        }
    }
}
