/*
 * Runs a one-shot replay export as a stage machine driven by the end-of-tick client event, doing
 * nothing unless the cpvp.flashExport property is set. Stage 0 waits at a screen with no world,
 * then opens the replay; stage 1 waits for the replay to load, works out the tick range and
 * camera, and queues an export job; stage 2 waits until exporting has stayed off for a while. The
 * fields stage, wait and jumped persist across ticks, and wait is reset at each stage change so
 * every delay counts from zero. Flashback is reached only by reflection, so any lookup or cast
 * failure throws into the tick handler.
 */
package pvp.creeper.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1548;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the Flashback replay named by the cpvp.flashExport system property and queues a clip
 * with Flashback's own exporter. Camera values are overridable per run via system properties:
 * cpvp.flashX / cpvp.flashY / cpvp.flashZ / cpvp.flashYaw / cpvp.flashPitch / cpvp.flashOut.
 */
public final class FlashExport implements ClientModInitializer {
    private static final Logger LOG = LoggerFactory.getLogger("cpvp-flashexport");
    private int stage;
    private int wait;
    private boolean jumped;

    @Override
    public void onInitializeClient() {
        String replay = System.getProperty("cpvp.flashExport");
        if (replay == null) {
            return;
        }
        // Any exception, including a NumberFormatException from a malformed numeric property, is
        // logged with the current stage, and stage moves to 99, where the default branch does
        // nothing.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                step(client, Path.of(replay));
            } catch (Throwable throwable) {
                LOG.error("[flashexport] failed at stage {}", stage, throwable);
                stage = 99;
            }
        });
    }

    private static Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * Returns the default only when the property is absent; an unparsable value throws instead of
     * falling back.
     */
    private static double num(String key, double def) {
        String value = System.getProperty(key);
        return value == null ? def : Double.parseDouble(value);
    }

    private void step(class_310 client, Path replay) throws Exception {
        Class<?> flashback = cls("com.moulberry.flashback.Flashback");
        switch (stage) {
            case 0 -> {
                // Holds off until field_1687 is null and field_1755 is non-null, and then for more
                // than 100 such ticks, so the replay is opened only once the client has settled.
                if (client.field_1687 != null || client.field_1755 == null) {
                    return;
                }
                if (++wait > 100) {
                    LOG.info("[flashexport] opening {}", replay);
                    flashback.getMethod("openReplayWorld", Path.class).invoke(null, replay);
                    stage = 1;
                    wait = 0;
                }
            }
            case 1 -> {
                boolean inReplay = (boolean) flashback.getMethod("isInReplay").invoke(null);
                Object replayServer = flashback.getMethod("getReplayServer").invoke(null);
                if (!inReplay || replayServer == null || client.field_1687 == null) {
                    return;
                }
                // Adds more than 100 ticks after the replay is loaded before anything is read from
                // the world.
                if (++wait <= 100) {
                    return;
                }

                // Find the tick range to export and the camera: either fixed coordinates,
                // or a point beside the midpoint between the two players.
                int total = (int) replayServer.getClass().getMethod("getTotalReplayTicks").invoke(replayServer);
                int clip = (int) num("cpvp.flashLen", 1500);
                // With total 5000, the default length 1500 and tail 100, end = min(4999, 4900) =
                // 4900 and start = 3400. A tail of 0 gives end 4999, and a replay shorter than the
                // clip clamps start to 0.
                int end = (int) Math.min(total - 1, total - num("cpvp.flashTail", 100));
                int start = Math.max(0, end - clip);
                // Only in auto mode does the first pass jump and return. Resetting wait makes the
                // next pass wait another 100 ticks, and with jumped now true the midpoint camera
                // below is used.
                if (System.getProperty("cpvp.flashAuto") != null && !jumped) {
                    // Jump to the middle of the clip first; the camera is placed on a later pass.
                    replayServer.getClass().getMethod("goToReplayTick", int.class)
                        .invoke(replayServer, (start + end) / 2);
                    jumped = true;
                    wait = 0;
                    return;
                }

                for (class_742 player : client.field_1687.method_18456()) {
                    class_640 info = client.method_1562() == null
                        ? null : client.method_1562().method_2871(player.method_5667());
                    LOG.info("[flashexport] player {} at {} spectator {} invisible {} listEntry {} mode {}",
                        player.method_5477().getString(), player.method_73189(),
                        player.method_7325(), player.method_5767(),
                        info != null, info == null ? "-" : info.method_2958());
                }
                // Counts class_1548 entities only for the log line below.
                int creepers = 0;
                for (class_1297 entity : client.field_1687.method_18112()) {
                    if (entity instanceof class_1548) {
                        creepers++;
                    }
                }
                LOG.info("[flashexport] creepers loaded {}", creepers);
                class_243 pos = new class_243(num("cpvp.flashX", 0), num("cpvp.flashY", 140), num("cpvp.flashZ", 0));
                float yaw = (float) num("cpvp.flashYaw", 0);
                float pitch = (float) num("cpvp.flashPitch", 35);
                // Without auto mode, jumped stays false and the fixed camera from the properties
                // (defaults 0, 140, 0, yaw 0, pitch 35) is used.
                if (jumped) {
                    List<class_243> players = new ArrayList<>();
                    for (class_742 player : client.field_1687.method_18456()) {
                        // Skips field_1724 and any player for which method_7325 or method_5767 is
                        // true. If more than two remain, only the first two in iteration order are
                        // used.
                        if (player != client.field_1724 && !player.method_7325()
                            && !player.method_5767()) {
                            players.add(player.method_73189());
                        }
                    }
                    if (players.size() < 2) {
                        LOG.warn("[flashexport] {} players seen, fixed camera", players.size());
                    } else {
                        class_243 a = players.get(0);
                        class_243 b = players.get(1);
                        class_243 mid = a.method_1019(b).method_1021(0.5);
                        class_243 sep = b.method_1020(a);
                        class_243 side = new class_243(-sep.field_1350, 0, sep.field_1352).method_1029();
                        // The separation is measured in the two components that side is built
                        // from, with a floor of 10. For a separation of 20, back = 0.9 × 20 + 8 =
                        // 26, and the camera rises 0.45 × 26 = 11.7.
                        double span = Math.max(10.0,
                            Math.sqrt(sep.field_1352 * sep.field_1352 + sep.field_1350 * sep.field_1350));
                        // Step sideways from the midpoint, scaled by the players' separation, and raise the camera.
                        double back = num("cpvp.flashBack", 0.9) * span + 8;
                        pos = mid.method_1019(side.method_1021(back)).method_1031(0, num("cpvp.flashUp", 0.45) * back, 0);
                        class_243 look = mid.method_1031(0, 1, 0).method_1020(pos);
                        // Aims at a point 1 above the midpoint: yaw comes from atan2 of the
                        // horizontal offset, and pitch from the vertical offset against the
                        // horizontal length.
                        yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
                        pitch = (float) Math.toDegrees(Math.atan2(-look.field_1351,
                            Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)));
                        LOG.info("[flashexport] players {} {} sep {} -> camera {}", a, b,
                            "%.1f".formatted(span), pos);
                    }
                }
                Path output = Path.of(System.getProperty("cpvp.flashOut", "export.mp4")).toAbsolutePath();

                Class<?> editorStates = cls("com.moulberry.flashback.state.EditorStateManager");
                Object current = editorStates.getMethod("getCurrent").invoke(null);
                Class<?> container = cls("com.moulberry.flashback.combo_options.VideoContainer");
                Class<?> videoCodec = cls("com.moulberry.flashback.combo_options.VideoCodec");
                Class<?> audioCodec = cls("com.moulberry.flashback.combo_options.AudioCodec");
                Object codec = videoCodec.getField("H264").get(null);
                String encoder = ((String[]) videoCodec.getMethod("getEncoders").invoke(codec))[0];

                Class<?> settingsCls = cls("com.moulberry.flashback.exporting.ExportSettings");
                // Arguments are positional and must match the first public constructor of
                // ExportSettings: 1920×1080 at 60, ticks start to end, MP4 with H264 using its
                // first listed encoder, 12,000,000 as the bitrate, AAC audio, and the output path.
                Object settings = settingsCls.getConstructors()[0].newInstance(
                    "sample", current, pos, yaw, pitch,
                    1920, 1080, start, end, 60.0, false,
                    container.getField("MP4").get(null), codec, encoder, 12_000_000,
                    false, false, true, false, false,
                    audioCodec.getField("AAC").get(null),
                    output, "%04d");

                Class<?> queue = cls("com.moulberry.flashback.exporting.ExportJobQueue");
                @SuppressWarnings("unchecked")
                List<Object> jobs = (List<Object>) queue.getField("queuedJobs").get(null);
                jobs.add(settings);
                // The job is appended to the queue's static list before drainingQueue is set, so
                // the queue has something to drain.
                queue.getField("drainingQueue").setBoolean(null, true);
                LOG.info("[flashexport] queued: ticks {}-{} of {}, camera {} yaw {} pitch {}, encoder {}, -> {}",
                    start, end, total, pos, yaw, pitch, encoder, output);
                stage = 2;
                wait = 0;
            }
            case 2 -> {
                // Any tick that still reports exporting resets the counter, so "done" is logged
                // only after more than 200 consecutive idle ticks; stage 3 then does nothing.
                if ((boolean) flashback.getMethod("isExporting").invoke(null)) {
                    wait = 0;
                } else if (++wait > 200) {
                    LOG.info("[flashexport] done");
                    stage = 3;
                }
            }
            default -> {
            }
        }
    }
}
