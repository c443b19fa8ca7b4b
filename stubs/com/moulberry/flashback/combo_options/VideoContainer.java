// Stand-in for Flashback's VideoContainer option, for this mod's code only.
package com.moulberry.flashback.combo_options;

public enum VideoContainer {
    MP4
}
