// Stand-in for Flashback's VideoCodec option, for this mod's code only.
package com.moulberry.flashback.combo_options;

/** A video codec and the encoder names that can write it, preferred first. */
public enum VideoCodec {
    H264("libx264");

    private final String[] encoders;

    VideoCodec(String... encoders) {
        this.encoders = encoders;
    }

    public String[] getEncoders() {
        return encoders.clone();
    }
}
