// Stand-in for Minecraft's PlayerInventory (intermediary class_1661), for this mod's code only: 41 slots (0-8 hotbar,
// 9-35 main, 36-39 armor feet..head, 40 offhand) and the selected hotbar slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public final class_1657 player;
    private final class_1799[] stacks = new class_1799[41];
    private int selectedSlot;

    public class_1661(class_1657 player) {
        this.player = player;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** count: the number of that item over all slots */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : stacks) if (s.method_31574(item)) n += s.method_7947();
        return n;
    }

    /** getStack */
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    /** size */
    public int method_5439() {
        return stacks.length;
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    /** clear */
    public void method_5448() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** setSelectedSlot */
    public void method_61496(int slot) {
        selectedSlot = slot;
    }

    /** getSelectedSlot */
    public int method_67532() {
        return selectedSlot;
    }

    /** getEmptySlot: the first empty main slot, or -1 */
    public int method_7376() {
        for (int i = 0; i < 36; i++) if (stacks[i].method_7960()) return i;
        return -1;
    }

    /** insertStack: tops up matching main-slot stacks, then fills empty ones; true when all of it went in */
    public boolean method_7394(class_1799 stack) {
        // Scans main slots in order; Minecraft tops up the held and offhand stacks first.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = stacks[i];
            if (s.method_7960() || !s.canStackWith(stack)) continue;
            int moved = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
            if (moved <= 0) continue;
            s.method_7939(s.method_7947() + moved);
            stack.method_7934(moved);
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (!stacks[i].method_7960()) continue;
            class_1799 put = stack.method_7972();
            int moved = Math.min(stack.method_7947(), stack.method_7914());
            put.method_7939(moved);
            stacks[i] = put;
            stack.method_7934(moved);
        }
        return stack.method_7960();
    }
}
