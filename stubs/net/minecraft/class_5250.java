// Stand-in for Minecraft's MutableText (intermediary class_5250), for this mod's code only: a literal string and its style.
package net.minecraft;

import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style = class_2583.EMPTY;

    public class_5250(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String toString() {
        // Just the text here; Minecraft's text also prints its content kind, style and siblings.
        return text;
    }
}
