/*
 * Saves, loads and snapshots Brain's static, non-final double, int, boolean and String fields
 * through reflection, minus three names excluded by tunable. save writes them to
 * presets/<name>.properties, open reads a preset from that folder or the classpath, and load
 * writes parsed values back into Brain. Snapshot holds values in the order of the cached fields()
 * list, which capture, read, apply and get all index by. captureDefaults must run before
 * load("_base") for that preset to reset unlisted fields.
 */
package pvp.creeper.bot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Behavior presets, persisted in `presets/<name>.properties`, with bundled
 * fallbacks under /presets/ on the classpath. A preset is a dump of all
 * tunable Brain fields.
 */
final class Presets {
    /**
     * Relative path, so presets are saved and looked up under whatever directory the process
     * starts in.
     */
    private static final Path DIR = Path.of("presets");

    private static Path file(String name) {
        // Names are lowercased, so "Fast" and "fast" share presets/fast.properties; open
        // lowercases the classpath lookup the same way.
        return DIR.resolve(name.toLowerCase() + ".properties");
    }

    private static boolean tunable(Field f) {
        int m = f.getModifiers();
        Class<?> t = f.getType();
        // Only these four types have parsers in load and read; pingMs, pingJitterMs and
        // decisionLog are excluded by name, so no preset saves or changes them.
        return Modifier.isStatic(m) && !Modifier.isFinal(m)
                && !f.getName().equals("pingMs") && !f.getName().equals("pingJitterMs")
                && !f.getName().equals("decisionLog")
                && (t == double.class || t == int.class || t == boolean.class || t == String.class);
    }

    /** Writes the current Brain tuning to presets/<name>.properties. Returns the entry count. */
    static int save(String name) throws IOException {
        // Fields that can't be read are skipped, so the returned count is the number of values
        // written, not the number of tunable fields.
        TreeMap<String, String> entries = new TreeMap<>();
        for (Field f : Brain.class.getDeclaredFields()) {
            if (!tunable(f)) continue;
            try {
                f.setAccessible(true);
                entries.put(f.getName(), String.valueOf(f.get(null)));
            } catch (IllegalAccessException ex) {
                // skip
            }
        }
        Properties p = new Properties();
        p.putAll(entries);
        // Creates presets/ when absent; an existing file of that name is overwritten.
        Files.createDirectories(file(name).getParent());
        try (Writer w = Files.newBufferedWriter(file(name))) {
            p.store(w, "creeper-pvp bot preset " + name);
        }
        return entries.size();
    }

    private static Properties open(String name) throws IOException {
        Properties p = new Properties();
        Path external = file(name);
        // A file in presets/ wins over the bundled copy; null comes back only when neither exists,
        // which load turns into -1 and read into null.
        if (Files.exists(external)) {
            try (Reader r = Files.newBufferedReader(external)) {
                p.load(r);
            }
        } else {
            try (InputStream in = Presets.class.getResourceAsStream("/presets/" + name.toLowerCase() + ".properties")) {
                if (in == null) return null;
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Snapshot defaults;

    /** Records the current values as the defaults that "_base" restores. */
    static void captureDefaults() {
        defaults = capture();
    }

    /**
     * Sets Brain constants from a preset. "_base" is special: it restores the
     * captured defaults first. Returns the number of constants applied, or -1
     * if the preset is unknown.
     */
    static int load(String name) throws IOException {
        Properties p = open(name);
        if (p == null) return -1;
        // Restoring defaults first makes fields absent from _base return to their captured values;
        // without a prior captureDefaults only the listed keys change.
        if (name.equalsIgnoreCase("_base") && defaults != null) defaults.apply();
        int applied = 0;
        for (Field f : Brain.class.getDeclaredFields()) {
            // Keys naming no tunable field are ignored.
            if (!tunable(f) || !p.containsKey(f.getName())) continue;
            String v = p.getProperty(f.getName());
            try {
                f.setAccessible(true);
                Class<?> t = f.getType();
                // A bad number, such as "abc" for a double, is logged and not counted;
                // parseBoolean never fails and gives false for anything but "true" in any case.
                if (t == double.class) f.setDouble(null, Double.parseDouble(v));
                else if (t == int.class) f.setInt(null, Integer.parseInt(v));
                else if (t == boolean.class) f.setBoolean(null, Boolean.parseBoolean(v));
                else f.set(null, v);
                applied++;
            } catch (IllegalAccessException | NumberFormatException e) {
                Tracker.LOG.warn("[cbot] preset {}: {} = {} not set ({})", name, f.getName(), v, e.toString());
            }
        }
        return applied;
    }

    private static List<Field> fields;

    /** The tunable Brain fields, in reflection order, cached. */
    static List<Field> fields() {
        // Built once, so every Snapshot index maps to the same field for the rest of the run;
        // capture and apply rely on the setAccessible done here.
        if (fields == null) {
            List<Field> out = new ArrayList<>();
            for (Field f : Brain.class.getDeclaredFields()) {
                if (tunable(f)) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            fields = out;
        }
        return fields;
    }

    /** Live Brain values as a snapshot. */
    static Snapshot capture() {
        List<Field> fs = fields();
        Object[] values = new Object[fs.size()];
        for (int i = 0; i < fs.size(); i++) {
            try {
                // A field that can't be read leaves null at its index.
                values[i] = fs.get(i).get(null);
            } catch (IllegalAccessException ignored) {
            }
        }
        return new Snapshot(values);
    }

    /**
     * Parses a preset on top of the given snapshot without touching the live
     * Brain. Null when the preset is unknown.
     */
    static Snapshot read(String name, Snapshot pristine) throws IOException {
        Properties p = open(name);
        if (p == null) return null;
        List<Field> fs = fields();
        // Copying the array leaves the given snapshot unchanged; keys missing from the preset or
        // failing to parse keep the pristine value, and _base gets no special handling here.
        Object[] values = pristine.values.clone();
        for (int i = 0; i < fs.size(); i++) {
            Field f = fs.get(i);
            String v = p.getProperty(f.getName());
            if (v == null) continue;
            try {
                Class<?> t = f.getType();
                values[i] = t == double.class ? Double.parseDouble(v)
                        : t == int.class ? Integer.parseInt(v)
                        : t == boolean.class ? Boolean.parseBoolean(v) : v;
            } catch (NumberFormatException e) {
                Tracker.LOG.warn("[cbot] preset {}: {} = {} not read ({})", name, f.getName(), v, e.toString());
            }
        }
        return new Snapshot(values);
    }

    /** Copy of the tunable Brain values, field-ordered. */
    static final class Snapshot {
        /**
         * Indexed like fields(); the constructor keeps the given array as is.
         */
        final Object[] values;

        Snapshot(Object[] values) {
            this.values = values;
        }

        void apply() {
            List<Field> fs = fields();
            for (int i = 0; i < fs.size(); i++) {
                try {
                    fs.get(i).set(null, values[i]);
                } catch (IllegalAccessException ignored) {
                }
            }
        }

        Object get(String field) {
            List<Field> fs = fields();
            // Linear search by name; null when the name is not a tunable field.
            for (int i = 0; i < fs.size(); i++) if (fs.get(i).getName().equals(field)) return values[i];
            return null;
        }
    }

    private Presets() {
    }
}
