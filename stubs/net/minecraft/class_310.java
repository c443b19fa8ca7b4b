// Stand-in for Minecraft's MinecraftClient (intermediary class_310), for this mod's code only: the client's world,
// player, open screen and connection (null when not in a world), and the stand-in client's tick loop and console.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.exporting.ExportJobQueue;
import com.terraformersmc.modmenu.api.ModMenuApi;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    /** world */
    public class_638 field_1687;
    /** player */
    public class_746 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    public class_634 networkHandler;

    /** Console lines not yet run; the end of input arrives as "quit". */
    private final LinkedBlockingQueue<String> console = new LinkedBlockingQueue<>();
    private long ticks;
    private long waitUntil;
    private boolean running = true;

    /** getNetworkHandler */
    public class_634 method_1562() {
        return networkHandler;
    }

    /**
     * The stand-in client: 20 ticks per second with the title screen open and no world. Each tick runs the console
     * lines that arrived, ticks Flashback's export queue (giving the client a world while a replay is open), then
     * fires END_CLIENT_TICK. Returns on `quit` or at the end of input.
     */
    public static void runStandIn(String[] args) throws InterruptedException {
        class_310 client = new class_310();
        client.field_1755 = new class_437(); // the title screen
        Thread reader = new Thread(client::readConsole, "client console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[client] started: title screen open, no world");
        long next = System.nanoTime();
        while (client.running) {
            client.tick();
            // A late tick is followed at once by the ones missed, with no cap; Minecraft runs at
            // most 10 per frame.
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        System.out.println("[client] stopped after " + client.ticks + " ticks");
        System.out.flush();
    }

    private void readConsole() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                console.add(line);
            }
        } catch (IOException e) {
            System.out.println("[client] console closed: " + e);
        }
        console.add("quit");
    }

    private void tick() {
        ticks++;
        while (running && ticks >= waitUntil && !console.isEmpty()) {
            run(console.poll().trim());
        }
        if (!running) {
            return;
        }
        ExportJobQueue.tick();
        if (field_1687 == null && Flashback.isInReplay()) {
            // Flashback plays the replay into a client world, which holds the replay's players as of its current tick.
            field_1687 = new class_638(class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60655("minecraft", "overworld")));
            System.out.println("[client] replay world loaded: " + Flashback.getReplayServer().getPath());
        }
        if (Flashback.isInReplay()) {
            field_1687.replayPlayers(Flashback.getReplayServer().players());
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void run(String line) {
        if (line.isEmpty()) {
            return;
        }
        System.out.println("> " + line);
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "config" -> openConfig();
            case "set" -> {
                if (parts.length < 3) {
                    System.out.println("[client] usage: set <n> <value>");
                } else {
                    set(parts[1], parts[2]);
                }
            }
            case "save" -> {
                if (field_1755 instanceof ClothConfigScreen screen) {
                    screen.save();
                    System.out.println("[client] saved");
                } else {
                    System.out.println("[client] no config screen open (use config)");
                }
            }
            case "wait" -> {
                try {
                    waitUntil = ticks + Integer.parseInt(parts.length > 1 ? parts[1] : "");
                } catch (NumberFormatException e) {
                    System.out.println("[client] usage: wait <ticks>");
                }
            }
            case "quit" -> running = false;
            default -> System.out.println("[client] unknown command: " + parts[0]
                    + " (config, set <n> <value>, save, wait <ticks>, quit)");
        }
    }

    /** Opens this mod's config screen through Mod Menu's factory and prints its entries, numbered from 1. */
    private void openConfig() {
        List<ModMenuApi> apis = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        if (apis.isEmpty()) {
            System.out.println("[client] no modmenu entrypoint");
            return;
        }
        class_437 parent = field_1755 instanceof ClothConfigScreen open ? open.getParent() : field_1755;
        ClothConfigScreen screen = (ClothConfigScreen) apis.get(0).getModConfigScreenFactory().create(parent);
        field_1755 = screen;
        System.out.println("[client] config screen: " + screen.getTitleText().getString());
        List<AbstractConfigListEntry<?>> entries = screen.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            System.out.println((i + 1) + ". " + entries.get(i).getLine());
        }
    }

    private void set(String number, String value) {
        if (!(field_1755 instanceof ClothConfigScreen screen)) {
            System.out.println("[client] no config screen open (use config)");
            return;
        }
        List<AbstractConfigListEntry<?>> entries = screen.getEntries();
        int n;
        try {
            n = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > entries.size()) {
            System.out.println("[client] no entry " + number + " (1.." + entries.size() + ")");
            return;
        }
        AbstractConfigListEntry<?> entry = entries.get(n - 1);
        try {
            entry.setValue(value);
            System.out.println(n + ". " + entry.getLine());
        } catch (IllegalArgumentException refused) {
            System.out.println("[client] refused: " + refused.getMessage());
        }
    }
}
