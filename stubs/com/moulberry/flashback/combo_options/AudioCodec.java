// Stand-in for Flashback's AudioCodec option, for this mod's code only.
package com.moulberry.flashback.combo_options;

public enum AudioCodec {
    AAC
}
