// Stand-in for Cloth Config's ConfigEntryBuilder, for this mod's code only.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.class_2561;

/** Starts the builder of one entry; each kind reads typed text its own way. */
public class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    /**
     * Cloth Config draws this as a slider dragged between min and max, but here the value is typed
     * in and refused if it falls out of range.
     */
    public FieldBuilder<Integer> startIntSlider(class_2561 label, int value, int min, int max) {
        return new FieldBuilder<>(label, value, text -> {
            try {
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a whole number: '" + text + "'");
            }
        }).setMin(min).setMax(max);
    }

    public FieldBuilder<Double> startDoubleField(class_2561 label, double value) {
        return new FieldBuilder<>(label, value, text -> {
            try {
                double parsed = Double.parseDouble(text.trim());
                if (Double.isNaN(parsed)) {
                    throw new NumberFormatException();
                }
                return parsed;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a number: '" + text + "'");
            }
        });
    }

    public FieldBuilder<Boolean> startBooleanToggle(class_2561 label, boolean value) {
        return new FieldBuilder<>(label, value, text -> {
            switch (text.trim()) {
                case "true":
                    return true;
                case "false":
                    return false;
                default:
                    throw new IllegalArgumentException("Not true or false: '" + text + "'");
            }
        });
    }
}
