// Stand-in for Flashback's EditorState (the editing state of an open replay), for this mod's code only.
package com.moulberry.flashback.state;

import java.nio.file.Path;

/** The editor state of the open replay; here only which replay it belongs to. */
public class EditorState {
    private final Path replay;

    public EditorState(Path replay) {
        this.replay = replay;
    }

    @Override
    public String toString() {
        return "EditorState[" + replay.getFileName() + "]";
    }
}
