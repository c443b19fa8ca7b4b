/*
 * Sets up the mod at server start by loading the config, logging its values and initializing the
 * bot manager, then registers chat commands once the command registration event fires. The
 * "creeperpvp" root node goes to BotManager.register before the config subcommands are chained
 * onto it and the whole tree is registered, so anything the bot manager attaches to it is
 * registered together. Each setter subcommand writes one static Config field and calls
 * Config.save() right away. Reload re-reads the file into the same fields. A separate "hub"
 * command hands off to Duel.hub.
 */
package pvp.creeper;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pvp.creeper.bot.BotManager;
import pvp.creeper.bot.Duel;
import pvp.creeper.config.Config;

/**
 * Config root: {@code /creeperpvp cooldown <ticks>}, {@code /creeperpvp tntknockback <factor>},
 * {@code /creeperpvp enabled <true|false>}, {@code /creeperpvp reload}. Every change is saved through
 * {@link Config#save()}.
 */
public final class CreeperPvpTweaks implements ModInitializer {
    public static final String MOD_ID = "creeper-pvp-tweaks";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * One-shot flag for noteClampApplied; once set it stays true for the rest of the process, so
     * the clamp message is logged at most once.
     */
    private static boolean clampSeen = false;

    @Override
    public void onInitialize() {
        // Loading comes first so the log line below and every command handler read the values from
        // the file.
        Config.load();
        LOGGER.info("Creeper hit cooldown: {} ticks, TNT blast knockback {}x (enabled={})",
                Config.creeperHitCooldown, Config.tntBlastKnockback, Config.enabled);
        BotManager.init();

        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> {
            // Built inside the callback, so each registration event gets a fresh root node.
            LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("creeperpvp");
            BotManager.register(dispatcher, root);
            dispatcher.register(class_2170.method_9247("hub")
                    .executes(ctx -> Duel.hub(ctx.getSource().method_9207())));
            dispatcher.register(root
                    .then(class_2170.method_9247("cooldown")
                            .executes(ctx -> {
                                reply(ctx.getSource(), "Creeper hit cooldown is " + Config.creeperHitCooldown + " ticks");
                                // The cooldown itself is the command result, for example 10 when
                                // it is 10 ticks; the other handlers return 1.
                                return Config.creeperHitCooldown;
                            })
                            .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(Config.MIN_COOLDOWN, Config.MAX_COOLDOWN))
                                    .executes(ctx -> {
                                        // Brigadier already rejects values outside MIN_COOLDOWN to
                                        // MAX_COOLDOWN, and Config.clamp is applied again before
                                        // the value is stored.
                                        Config.creeperHitCooldown = Config.clamp(IntegerArgumentType.getInteger(ctx, "ticks"));
                                        Config.save();
                                        reply(ctx.getSource(), "Creeper hit cooldown set to " + Config.creeperHitCooldown + " ticks");
                                        return Config.creeperHitCooldown;
                                    })))
                    .then(class_2170.method_9247("tntknockback")
                            .executes(ctx -> {
                                reply(ctx.getSource(), "TNT blast knockback is " + Config.tntBlastKnockback + "x");
                                // The factor is a double, so the result is a fixed 1 rather than
                                // the value.
                                return 1;
                            })
                            .then(class_2170.method_9244("factor", DoubleArgumentType.doubleArg(0.0, 5.0))
                                    .executes(ctx -> {
                                        // The argument parser limits the factor to 0.0 through 5.0
                                        // before clampKnockback is applied.
                                        Config.tntBlastKnockback = Config.clampKnockback(DoubleArgumentType.getDouble(ctx, "factor"));
                                        Config.save();
                                        reply(ctx.getSource(), "TNT blast knockback set to " + Config.tntBlastKnockback + "x");
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("enabled")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // Only a value can be set here; "enabled" with no argument
                                        // has no handler of its own.
                                        Config.enabled = BoolArgumentType.getBool(ctx, "value");
                                        Config.save();
                                        reply(ctx.getSource(), "Creeper tweaks " + (Config.enabled ? "on" : "off"));
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("reload")
                            .executes(ctx -> {
                                // Overwrites any in-memory values with what the file holds,
                                // without saving first.
                                Config.load();
                                reply(ctx.getSource(), "Reloaded: cooldown " + Config.creeperHitCooldown
                                        + " ticks, enabled " + Config.enabled);
                                return 1;
                            })));
        });
    }

    /** First time the cooldown clamp actually fires, note it once in the server log. */
    public static void noteClampApplied(int ticksAfter) {
        if (!clampSeen) {
            clampSeen = true;
            LOGGER.info("Creeper hit-cooldown clamp is live (timer capped at {})", ticksAfter);
        }
    }

    private static void reply(class_2168 source, String text) {
        // Each reply is prefixed with "[CreeperPvP] ", and the text is built inside a supplier
        // rather than up front.
        source.method_9226(() -> class_2561.method_43470("[CreeperPvP] " + text), false);
    }
}
