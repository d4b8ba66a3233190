/*
 * Parses a Dolby Vision configuration record into a profile, a level and a codec string, and
 * returns null for any profile outside 4, 5, 7, 8 and 9.
 */
package media.codec;

import androidx.annotation.Nullable;

import util.ParsableByteArray;

public final class DolbyVisionConfig {

    public final int profile;
    public final int level;
    public final String codecs;

    public DolbyVisionConfig(int profile, int level, String codecs) {
        this.profile = profile;
        this.level = level;
        this.codecs = codecs;
    }

    @Nullable
    public static DolbyVisionConfig parse(ParsableByteArray data) {
        data.skipBytes(2); // vers
        int dvcc = data.readUnsignedByte();
        // The upper seven bits of dvcc are the profile. Its lowest bit becomes bit 5 of the level,
        // and the next byte's upper five bits fill level bits 0 to 4.
        int profile = dvcc >> 1;
        int level = (dvcc & 1) << 5;
        level |= (data.readUnsignedByte() >> 3) & 0x1F;
        String codecsPrefix;
        if (profile == 4 || profile == 5 || profile == 7) {
            codecsPrefix = "dvhe";
        } else if (profile == 8) {
            codecsPrefix = "hev1";
        } else if (profile == 9) {
            codecsPrefix = "avc3";
        } else {
            return null;
        }

        // Both numbers are padded to two digits: profile 8 with level 6 gives hev1.08.06, and with
        // level 12 gives hev1.08.12.
        String codecs = codecsPrefix + ".0" + profile + (level >= 10 ? "." : ".0") + level;
        return new DolbyVisionConfig(profile, level, codecs);
    }

}
