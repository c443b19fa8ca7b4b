// Stand-in for Cloth Config's config screen (a Minecraft Screen, class_437), for this mod's code only.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/** The built screen: its categories' entries in order, and save() as the Save button does. */
public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final class_2561 title;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories,
            Runnable savingRunnable) {
        this.parent = parent;
        this.title = title;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    public class_437 getParent() {
        return parent;
    }

    public class_2561 getTitleText() {
        return title;
    }

    /** Every entry of every category, in screen order (the console numbers them from 1). */
    public List<AbstractConfigListEntry<?>> getEntries() {
        List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
        for (ConfigCategory category : categories) {
            entries.addAll(category.getEntries());
        }
        return entries;
    }

    /** Runs each entry's save consumer with its value, then the saving runnable. */
    public void save() {
        for (AbstractConfigListEntry<?> entry : getEntries()) {
            entry.save();
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
    }
}
