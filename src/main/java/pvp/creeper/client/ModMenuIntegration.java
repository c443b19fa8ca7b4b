/*
 * Provides the Mod Menu config screen: a Cloth Config builder with one category holding three
 * entries for the cooldown, the knockback and the on/off switch. Each entry's save consumer writes
 * straight into a static field of Config, passing the cooldown and the knockback through Config's
 * clamp helpers. Config.save runs as the saving runnable, so new values are persisted only when
 * the screen saves, after the consumers have updated the fields.
 */
package pvp.creeper.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;

import pvp.creeper.config.Config;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43470("Creeper PvP Tweaks"))
                .setSavingRunnable(Config::save);
            ConfigCategory creepers = builder.getOrCreateCategory(class_2561.method_43470("Creepers"));
            ConfigEntryBuilder entries = builder.entryBuilder();

            // The slider starts at the current Config.creeperHitCooldown and is bounded by
            // Config.MIN_COOLDOWN and Config.MAX_COOLDOWN; the default of 0 is what the reset
            // button restores.
            creepers.addEntry(entries.startIntSlider(
                    class_2561.method_43470("Hit cooldown (ticks)"),
                    Config.creeperHitCooldown, Config.MIN_COOLDOWN, Config.MAX_COOLDOWN)
                .setDefaultValue(0)
                .setTooltip(
                    class_2561.method_43470("How long a creeper is immune after taking a hit."),
                    class_2561.method_43470("0 - every swing lands"),
                    class_2561.method_43470("5 - tier list feel"),
                    class_2561.method_43470("10 - vanilla"),
                    class_2561.method_43470("Players are never affected."))
                .setSaveConsumer(v -> Config.creeperHitCooldown = Config.clamp(v))
                .build());

            // The field itself rejects values outside 0.0 to 5.0, and clampKnockback is applied
            // again on save.
            creepers.addEntry(entries.startDoubleField(
                    class_2561.method_43470("TNT blast knockback"),
                    Config.tntBlastKnockback)
                .setDefaultValue(1.0)
                .setMin(0.0)
                .setMax(5.0)
                .setTooltip(
                    class_2561.method_43470("How hard an explosion throws TNT."),
                    class_2561.method_43470("1.0 - vanilla"),
                    class_2561.method_43470("below 1 - a chained charge stays near where it was placed"),
                    class_2561.method_43470("above 1 - it flies further"),
                    class_2561.method_43470("Players and other entities are unaffected."))
                .setSaveConsumer(v -> Config.tntBlastKnockback = Config.clampKnockback(v))
                .build());

            // Saved without clamping; true is what the reset button restores.
            creepers.addEntry(entries.startBooleanToggle(
                    class_2561.method_43470("Enabled"), Config.enabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Off leaves creepers completely vanilla."))
                .setSaveConsumer(v -> Config.enabled = v)
                .build());

            return builder.build();
        };
    }
}
