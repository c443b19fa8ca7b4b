// Stand-in for Minecraft's ServerScoreboard (intermediary class_2995; its Scoreboard base class_269 merged in), for this
// mod's code only: objectives by name and each holder's score in them.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2995 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<String, Score>> scores = new HashMap<>();

    /** One holder's score in one objective. */
    public static final class Score implements class_9013, class_9014 {
        private int value;

        public int method_55397() {
            return value;
        }

        public void method_55410(int score) {
            value = score;
        }
    }

    /** Adds an objective (stand-in's own); an existing one is kept. */
    public class_266 addObjective(String name) {
        return objectives.computeIfAbsent(name, n -> new class_266());
    }

    /** getNullableObjective */
    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    /** getOrCreateScore */
    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        return scores.computeIfAbsent(objective, o -> new HashMap<>())
                .computeIfAbsent(holder.getNameForScoreboard(), h -> new Score());
    }

    /** getScore; null when the holder has none */
    public class_9013 method_55430(class_9015 holder, class_266 objective) {
        Map<String, Score> m = scores.get(objective);
        return m == null ? null : m.get(holder.getNameForScoreboard());
    }
}
