// Stand-in for Flashback's EditorStateManager, for this mod's code only.
package com.moulberry.flashback.state;

/** Holds the editor state of the replay that is open (null when none is). */
public final class EditorStateManager {
    private static EditorState current;

    private EditorStateManager() {
    }

    public static EditorState getCurrent() {
        return current;
    }

    public static void setCurrent(EditorState state) {
        current = state;
    }
}
