// Stand-in for Fabric Loader's Knot launcher: Mixin bootstrap, mod metadata, entrypoints, then the game.
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Knot {
    static KnotClassLoader loader;
    /** Entrypoint class names by key, from every fabric.mod.json on the classpath. */
    private static final Map<String, List<String>> ENTRYPOINTS = new HashMap<>();
    private static final Map<String, List<Object>> INSTANCES = new HashMap<>();

    private Knot() {
    }

    static void launch(MixinEnvironment.Side side, String gameClass, String[] args) throws Throwable {
        loader = new KnotClassLoader(Knot.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        MixinBootstrap.init();
        MixinEnvironment.getCurrentEnvironment().setSide(side);
        MixinEnvironment.getDefaultEnvironment().setSide(side);

        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (mod.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> key : mod.getAsJsonObject("entrypoints").entrySet()) {
                    // Each entry must be a plain class name. Fabric Loader also accepts an object
                    // with an adapter and a value, and Class::member references; getAsString
                    // throws on an object here, and a :: name fails at Class.forName.
                    for (JsonElement name : key.getValue().getAsJsonArray()) {
                        ENTRYPOINTS.computeIfAbsent(key.getKey(), k -> new ArrayList<>()).add(name.getAsString());
                    }
                }
            }
            if (mod.has("mixins")) {
                // Each entry is read as a string, whereas Fabric Loader also takes an object that
                // names a config and an environment and skips configs meant for the other side.
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }

        MixinServiceKnot.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        loader.transformer = ((MixinServiceKnot) MixinService.getService()).createTransformer();
        // Asking selects the mixin configs (Mixin does it lazily, taking them off Mixins.getConfigs());
        // then every mixin target is loaded (not initialised), so a mixin that fails stops the start here.
        List<Config> configs = new ArrayList<>(Mixins.getConfigs());
        loader.transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), gameClass);
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                try {
                    Class.forName(target, false, loader);
                } catch (Throwable failure) {
                    throw new IllegalStateException("[knot] mixin config " + config.getName()
                            + " failed on " + target + ": " + failure, failure);
                }
            }
        }

        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        if (side == MixinEnvironment.Side.CLIENT) {
            for (Object entrypoint : entrypoints("client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }

        // The game starts through a static runStandIn(String[]) on the given class, where Fabric
        // Loader runs the game's own main method.
        Method run = Class.forName(gameClass, true, loader).getMethod("runStandIn", String[].class);
        try {
            run.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The entrypoint instances listed under key, made on first ask; a class that cannot be made fails. */
    public static synchronized List<Object> entrypoints(String key) {
        List<Object> made = INSTANCES.get(key);
        if (made == null) {
            made = new ArrayList<>();
            for (String name : ENTRYPOINTS.getOrDefault(key, List.of())) {
                try {
                    made.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("[knot] " + key + " entrypoint " + name + " failed", e);
                }
            }
            INSTANCES.put(key, made);
        }
        return made;
    }
}
