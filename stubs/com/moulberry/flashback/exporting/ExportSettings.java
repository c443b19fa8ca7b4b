// Stand-in for Flashback's ExportSettings (one export job), for this mod's code only.
package com.moulberry.flashback.exporting;

import java.nio.file.Path;

import com.moulberry.flashback.combo_options.AudioCodec;
import com.moulberry.flashback.combo_options.VideoCodec;
import com.moulberry.flashback.combo_options.VideoContainer;
import com.moulberry.flashback.state.EditorState;
import net.minecraft.class_243;

/**
 * Everything one export is asked to do, in the order of the single public constructor. The
 * flags at positions 11 and 16-20 are passed without names by the caller; they are kept and
 * written out as given.
 */
public class ExportSettings {
    private final String name;
    private final EditorState editorState;
    private final class_243 position;
    private final float yaw;
    private final float pitch;
    private final int width;
    private final int height;
    private final int startTick;
    private final int endTick;
    private final double framerate;
    private final boolean flag11;
    private final VideoContainer container;
    private final VideoCodec codec;
    private final String encoder;
    private final int bitrate;
    private final boolean[] flags16to20;
    private final AudioCodec audioCodec;
    private final Path output;
    private final String sequenceFormat;

    public ExportSettings(String name, EditorState editorState, class_243 position, float yaw, float pitch,
            int width, int height, int startTick, int endTick, double framerate, boolean flag11,
            VideoContainer container, VideoCodec codec, String encoder, int bitrate,
            boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
            AudioCodec audioCodec, Path output, String sequenceFormat) {
        this.name = name;
        this.editorState = editorState;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.width = width;
        this.height = height;
        this.startTick = startTick;
        this.endTick = endTick;
        this.framerate = framerate;
        this.flag11 = flag11;
        this.container = container;
        this.codec = codec;
        this.encoder = encoder;
        this.bitrate = bitrate;
        this.flags16to20 = new boolean[] {flag16, flag17, flag18, flag19, flag20};
        this.audioCodec = audioCodec;
        this.output = output;
        this.sequenceFormat = sequenceFormat;
    }

    public Path getOutput() {
        return output;
    }

    /** The settings as text, one "key=value" per line. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        text.append("name=").append(name).append('\n');
        text.append("editorState=").append(editorState).append('\n');
        text.append("position=").append(position.field_1352).append(' ').append(position.field_1351).append(' ')
            .append(position.field_1350).append('\n');
        text.append("yaw=").append(yaw).append('\n');
        text.append("pitch=").append(pitch).append('\n');
        text.append("resolution=").append(width).append('x').append(height).append('\n');
        text.append("ticks=").append(startTick).append('-').append(endTick).append('\n');
        text.append("framerate=").append(framerate).append('\n');
        text.append("flag11=").append(flag11).append('\n');
        text.append("container=").append(container).append('\n');
        text.append("codec=").append(codec).append('\n');
        text.append("encoder=").append(encoder).append('\n');
        text.append("bitrate=").append(bitrate).append('\n');
        for (int i = 0; i < flags16to20.length; i++) {
            text.append("flag").append(16 + i).append('=').append(flags16to20[i]).append('\n');
        }
        text.append("audioCodec=").append(audioCodec).append('\n');
        text.append("output=").append(output).append('\n');
        text.append("sequenceFormat=").append(sequenceFormat).append('\n');
        return text.toString();
    }
}
