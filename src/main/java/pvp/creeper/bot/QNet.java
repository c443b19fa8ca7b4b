package pvp.creeper.bot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Inference for the skill policy nets: small MLPs loaded from JSON and run
 * with a plain feed-forward. Files load from presets/ when present, else from
 * the bundled copies in /presets/ on the classpath.
 */
final class QNet {
    /**
     * Main policy net; the others are alternative nets. A net with an
     * imitator head masks out skills the imitator rates below the threshold.
     * Loaded lazily and once.
     */
    static final QNet MAIN = new QNet("_cql.json");
    static final QNet ALT = new QNet("_ddqn.json");
    static final QNet BCQ = new QNet("_bcq.json");
    static final QNet BCQ2 = new QNet("_bcq_v2.json");
    /**
     * One lazily created net per variant name; computeIfAbsent on the concurrent map creates at
     * most one QNet per name.
     */
    private static final Map<String, QNet> NAMED = new ConcurrentHashMap<>();

    private final String file;
    private double[][][] weights; // per layer: [out][in]
    private double[][] biases;
    private double[][][] imitatorWeights; // per layer: [out][in], imitator head
    private double[][] imitatorBiases;
    private double threshold = 0.0;
    private String[] skills;
    private boolean tried;

    /**
     * Named net variant: "v2" → BCQ2 (_bcq_v2.json), "v1" or any name that is
     * not plain letters and digits → BCQ (_bcq.json), anything else →
     * presets/_bcq_<name>.json, lazily loaded once per name.
     */
    static QNet bcq(String which) {
        if (which.equals("v2")) return BCQ2;
        // Any name with characters other than letters and digits falls back to BCQ, so only
        // alphanumeric names become part of a file name.
        if (which.equals("v1") || !which.matches("[A-Za-z0-9]+")) return BCQ;
        return NAMED.computeIfAbsent(which, n -> new QNet("_bcq_" + n + ".json"));
    }

    private QNet(String fileName) {
        this.file = fileName;
    }

    /** Loads the policy once; false when the file is missing (callers fall back). */
    static boolean ready() {
        return MAIN.load();
    }

    static String[] skills() {
        return MAIN.names();
    }

    /** Q(obs, skill); NaN when the net is missing or the skill unknown. */
    static double q(double[] obs, String skill) {
        return MAIN.value(obs, skill);
    }

    String[] names() {
        return load() ? skills : new String[0];
    }

    /**
     * The tried flag makes the file load at most once. A failed load is never retried, and the net
     * stays absent for the rest of the run.
     */
    synchronized boolean load() {
        if (!tried) {
            tried = true;
            try {
                String text;
                Path external = Path.of("presets", file);
                // A file under presets/ takes precedence over the bundled copy.
                if (Files.exists(external)) {
                    text = Files.readString(external);
                } else {
                    try (InputStream in =
                            QNet.class.getResourceAsStream("/presets/" + file)) {
                        if (in == null) {
                            throw new NoSuchFileException("presets/" + file);
                        }
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                JsonArray layers = o.getAsJsonArray("layers");
                weights = new double[layers.size()][][];
                biases = new double[layers.size()][];
                parse(layers, weights, biases);
                if (o.has("imitator")) {
                    JsonArray imitatorLayers = o.getAsJsonArray("imitator");
                    imitatorWeights = new double[imitatorLayers.size()][][];
                    imitatorBiases = new double[imitatorLayers.size()][];
                    parse(imitatorLayers, imitatorWeights, imitatorBiases);
                    // An imitator head requires a threshold. Without one, get returns null, the
                    // call throws, and the whole net counts as missing.
                    threshold = o.get("threshold").getAsDouble();
                }
                JsonArray sk = o.getAsJsonArray("skills");
                skills = new String[sk.size()];
                for (int i = 0; i < sk.size(); i++) skills[i] = sk.get(i).getAsString();
                Tracker.LOG.info("[cbot] qnet {}: {} layers, {} skills", file, weights.length, skills.length);
            } catch (Exception e) {
                Tracker.LOG.warn("[cbot] qnet: no presets/{} ({})", file, e.toString());
                // Clearing weights makes load report false even when some layers had already
                // parsed.
                weights = null;
            }
        }
        return weights != null;
    }

    /**
     * Each layer is a pair [weights, bias]. Weight rows are outputs and columns are inputs, so a
     * row's length must equal the previous layer's output size.
     */
    private static void parse(JsonArray layers, double[][][] w, double[][] b) {
        for (int i = 0; i < layers.size(); i++) {
            JsonArray wj = layers.get(i).getAsJsonArray().get(0).getAsJsonArray();
            JsonArray bj = layers.get(i).getAsJsonArray().get(1).getAsJsonArray();
            w[i] = new double[wj.size()][];
            for (int r = 0; r < wj.size(); r++) {
                JsonArray row = wj.get(r).getAsJsonArray();
                w[i][r] = new double[row.size()];
                for (int c = 0; c < row.size(); c++) w[i][r][c] = row.get(c).getAsDouble();
            }
            b[i] = new double[bj.size()];
            for (int r = 0; r < bj.size(); r++) b[i][r] = bj.get(r).getAsDouble();
        }
    }

    /**
     * Feed-forward through one head (ReLU hidden layers, linear output).
     */
    private static double[] run(double[][][] w, double[][] b, double[] x) {
        for (int i = 0; i < w.length; i++) {
            double[] y = new double[w[i].length];
            for (int r = 0; r < y.length; r++) {
                double s = b[i][r];
                // Iterates over the input length, so a weight row shorter than x throws instead of
                // being padded.
                for (int c = 0; c < x.length; c++) s += w[i][r][c] * x[c];
                y[r] = i < w.length - 1 ? Math.max(0, s) : s;
            }
            x = y;
        }
        return x;
    }

    String best(double[] obs) {
        if (!load()) return "-";
        double[] q = run(weights, biases, obs);
        double[] imit = imitatorWeights == null ? null : run(imitatorWeights, imitatorBiases, obs);
        double imax = Double.NEGATIVE_INFINITY;
        if (imit != null) for (double v : imit) imax = Math.max(imax, v);
        int best = -1;
        for (int i = 0; i < q.length; i++) {
            // The comparison is in log space. With threshold 0.3, log is about -1.20, so skills
            // scoring more than 1.2 below the top imitator output are masked. Threshold 0 gives
            // negative infinity and masks nothing, and the top skill itself is masked only when
            // the threshold is at least 1.
            if (imit != null && imit[i] - imax <= Math.log(threshold)) continue; // rated too low by the imitator
            if (best < 0 || q[i] > q[best]) best = i;
        }
        // "-" covers both a missing net and every skill being masked.
        return best < 0 ? "-" : skills[best];
    }

    /**
     * Observation vector: scaled distance, clamped height difference, both healths and
     * their difference, a one-hot situation and a one-hot distance bucket.
     */
    static double[] obs(double dist, double dy, double myHp, double oppHp, char situation) {
        double[] x = new double[15];
        // Distance is capped at 40, so x[0] lies in [0, 2]; for example, 30 becomes 1.5.
        x[0] = Math.min(dist, 40) / 20;
        // The height difference is clamped to ±4 and halved, giving [-2, 2].
        x[1] = Math.max(-4, Math.min(4, dy)) / 2;
        x[2] = myHp / 20;
        x[3] = oppHp / 20;
        x[4] = (myHp - oppHp) / 20;
        // Expects situation to be one of S, E, B or -, which map to slots 5 to 8.
        x[5 + "SEB-".indexOf(situation)] = 1;
        // Buckets are <6, <10, <14, <19, <26 and the rest, in slots 9 to 14; for example, distance
        // 12 sets slot 11.
        x[9 + (dist < 6 ? 0 : dist < 10 ? 1 : dist < 14 ? 2 : dist < 19 ? 3 : dist < 26 ? 4 : 5)] = 1;
        return x;
    }

    double value(double[] obs, String skill) {
        if (!load()) return Double.NaN;
        int i = Arrays.asList(skills).indexOf(skill);
        // Runs the whole net to read one output.
        return i < 0 ? Double.NaN : run(weights, biases, obs)[i];
    }
}
