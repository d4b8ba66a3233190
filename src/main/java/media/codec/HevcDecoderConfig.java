/*
 * Parses an HEVC decoder configuration record into one buffer of parameter-set NAL units, each
 * prefixed with a start code, plus video properties. parse walks the NAL arrays twice. The first
 * pass only sums sizes so the buffer can be allocated exactly. The second pass rewinds, copies
 * each unit behind a start code and decodes the first unit of any type-33 array. If no such unit
 * exists, dimensions, bit depths and chroma format stay -1, the codec string stays null and the
 * aspect ratio stays 1.
 */
package media.codec;

import java.util.Collections;
import java.util.List;

import media.ParserException;

import util.ParsableByteArray;

public final class HevcDecoderConfig {

    public final List<byte[]> initializationData;
    public final int nalUnitLengthFieldLength;

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public final String codecs;

    public final int lumaBitDepth;
    public final int chromaBitDepth;
    public final int chromaFormatIdc;

    public HevcDecoderConfig(
            List<byte[]> initializationData,
            int nalUnitLengthFieldLength,
            int width,
            int height,
            float pixelWidthHeightRatio,
            String codecs,
            int lumaBitDepth,
            int chromaBitDepth,
            int chromaFormatIdc) {
        this.initializationData = initializationData;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.codecs = codecs;
        this.lumaBitDepth = lumaBitDepth;
        this.chromaBitDepth = chromaBitDepth;
        this.chromaFormatIdc = chromaFormatIdc;
    }

    public static HevcDecoderConfig parse(ParsableByteArray data) throws ParserException {

        int nalUnitSize;
        byte[] buffer;
        int width = -1;
        int height = -1;
        float pixelWidthHeightRatio = 1;
        String codecs = null;
        int lumaBitDepth = -1;
        int chromaBitDepth = -1;
        int chromaFormatIdc = -1;

        try {
            // Skip to the NAL unit length size field.
            data.skipBytes(21);
            // The low two bits give the length-field size minus one, and the constructor receives
            // lengthSizeMinusOne + 1, so a value of 3 means 4 bytes.
            int lengthSizeMinusOne = data.readUnsignedByte() & 0x03;

            // Calculate the combined size of all VPS/SPS/PPS bitstreams.
            int numberOfArrays = data.readUnsignedByte();
            // Saved so the second pass can restart at the first array header after this pass has
            // read past all the units.
            int csdStartPosition = data.getPosition();
            int csdLength = 0;
            // Example: one array with units of 10 and 20 bytes gives csdLength = (4 + 10) + (4 +
            // 20) = 38.
            for (int i = 0; i < numberOfArrays; i++) {
                data.skipBytes(1); // completeness (1), reserved (1), nal_unit_type (6)
                int numberOfNalUnits = data.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    int nalUnitLength = data.readUnsignedShort();
                    csdLength += 4 + nalUnitLength; // Start code and NAL unit.
                    data.skipBytes(nalUnitLength);
                }
            }

            // Concatenate the codec-specific data into a single buffer.
            data.setPosition(csdStartPosition); // Expect to start reading from the beginning of VPS/SPS/PPS.
            buffer = new byte[csdLength];
            int bufferPosition = 0;
            for (int i = 0; i < numberOfArrays; i++) {
                // This pass keeps the header byte instead of skipping it, because its low six bits
                // are the unit type tested below.
                int nalUnitType = data.readUnsignedByte() & 0x3F; // completeness (1), reserved (1), nal_unit_type (6)
                int numberOfNalUnits = data.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    nalUnitSize = data.readUnsignedShort();
                    System.arraycopy(
                            util.NalUnitUtil.NAL_START_CODE, 0, buffer, bufferPosition, util.NalUnitUtil.NAL_START_CODE.length);
                    bufferPosition += util.NalUnitUtil.NAL_START_CODE.length;
                    // The copy happens before data is advanced, so data.getPosition() still points
                    // at the unit's first byte.
                    System.arraycopy(data.getData(), data.getPosition(), buffer, bufferPosition, nalUnitSize);
                    // Only unit j == 0 of an array is decoded; if several arrays have type 33, the
                    // values from the last one overwrite the earlier ones.
                    if (nalUnitType == 33 && j == 0) { // NAL Unit type 33 is SPS
                        util.NalUnitUtil.H265SpsData spsData =
                                util.NalUnitUtil.parseH265SpsNalUnit(buffer, bufferPosition, bufferPosition + nalUnitSize);
                        width = spsData.width;
                        height = spsData.height;
                        lumaBitDepth = spsData.lumaBitDepth;
                        chromaBitDepth = spsData.chromaBitDepth;
                        chromaFormatIdc = spsData.chromaFormatIdc;
                        pixelWidthHeightRatio = spsData.pixelWidthHeightRatio;
                        codecs =
                                util.CodecSpecificDataUtil.buildHevcCodecString(
                                        spsData.generalProfileSpace,
                                        spsData.generalTierFlag,
                                        spsData.generalProfileIdc,
                                        spsData.generalProfileCompatibilityFlags,
                                        spsData.constraintBytes,
                                        spsData.generalLevelIdc);
                    }
                    // Both cursors move forward by the unit size so that buffer and data stay
                    // aligned for the next unit.
                    bufferPosition += nalUnitSize;
                    data.skipBytes(nalUnitSize);
                }
            }

            // With no units the list is empty rather than holding a zero-length buffer.
            List<byte[]> initializationData = csdLength == 0 ? Collections.emptyList() : Collections.singletonList(buffer);
            return new HevcDecoderConfig(
                    initializationData,
                    lengthSizeMinusOne + 1,
                    width,
                    height,
                    pixelWidthHeightRatio,
                    codecs,
                    lumaBitDepth,
                    chromaBitDepth,
                    chromaFormatIdc);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only out-of-bounds errors are converted; other exceptions from SPS parsing propagate
            // unchanged.
            throw ParserException.createForMalformedContainer("Error parsing HEVC config", e);
        }
    }
}
