// Stand-in for Cloth Config's AbstractConfigListEntry (and the int slider, double field and boolean toggle entries), for this mod's code only.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * One entry of the config screen: label, current value, default, bounds (null where unset),
 * tooltip lines and the save consumer. A typed value outside the bounds is refused.
 */
public class AbstractConfigListEntry<T extends Comparable<T>> {
    private final class_2561 label;
    private T value;
    private final T defaultValue;
    private final T min;
    private final T max;
    private final List<class_2561> tooltip;
    private final Consumer<T> saveConsumer;
    private final Function<String, T> parser;

    public AbstractConfigListEntry(class_2561 label, T value, T defaultValue, T min, T max,
            List<class_2561> tooltip, Consumer<T> saveConsumer, Function<String, T> parser) {
        this.label = label;
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
        this.parser = parser;
    }

    /** Sets the value from typed text; throws IllegalArgumentException with the reason if refused. */
    public void setValue(String text) {
        T parsed = parser.apply(text);
        // Out-of-range text throws here; Cloth Config marks the entry with an error and disables
        // saving.
        if (min != null && parsed.compareTo(min) < 0) {
            throw new IllegalArgumentException(label.getString() + ": " + parsed + " is below the minimum " + min);
        }
        if (max != null && parsed.compareTo(max) > 0) {
            throw new IllegalArgumentException(label.getString() + ": " + parsed + " is above the maximum " + max);
        }
        value = parsed;
    }

    /** Hands the current value to the save consumer. */
    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }

    /** The entry as one line: label, value, default, bounds and tooltip. */
    public String getLine() {
        StringBuilder line = new StringBuilder(label.getString()).append(" = ").append(value);
        line.append(" (default ").append(defaultValue == null ? "none" : defaultValue);
        if (min != null || max != null) {
            line.append(", range ").append(min == null ? "" : min).append("..").append(max == null ? "" : max);
        }
        line.append(')');
        if (!tooltip.isEmpty()) {
            StringJoiner text = new StringJoiner(" / ", " - ", "");
            for (class_2561 part : tooltip) {
                text.add(part.getString());
            }
            line.append(text);
        }
        return line.toString();
    }
}
