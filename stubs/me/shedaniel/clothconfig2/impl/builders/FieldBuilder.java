// Stand-in for Cloth Config's entry builders (IntSliderBuilder, DoubleFieldBuilder, BooleanToggleBuilder in one), for this mod's code only.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/** Each setter returns this builder so the chain goes on; build() makes the entry. */
public class FieldBuilder<T extends Comparable<T>> {
    private final class_2561 label;
    private final T value;
    private final Function<String, T> parser;
    private T defaultValue;
    private T min;
    private T max;
    private List<class_2561> tooltip = List.of();
    private Consumer<T> saveConsumer;

    public FieldBuilder(class_2561 label, T value, Function<String, T> parser) {
        this.label = label;
        this.value = value;
        this.parser = parser;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Every kind of entry gets setMin and setMax here, boolean toggles too, whereas Cloth Config's
     * BooleanToggleBuilder has no bounds.
     */
    public FieldBuilder<T> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        this.max = max;
        return this;
    }

    public FieldBuilder<T> setTooltip(class_2561... tooltip) {
        this.tooltip = List.of(tooltip);
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(label, value, defaultValue, min, max, tooltip, saveConsumer, parser);
    }
}
