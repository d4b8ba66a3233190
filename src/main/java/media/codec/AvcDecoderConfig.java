/*
 * Parses an AVC decoder configuration record into parameter-set NAL units plus video properties.
 * parse reads the NAL length-field size, then every sequence parameter set and every picture
 * parameter set through readNalUnit, appending them to initializationData in that order. If at
 * least one SPS is present, the first one is decoded for width, height, pixel aspect ratio and a
 * codec string; otherwise those stay at -1, -1, 1 and null. Index-out-of-bounds errors during
 * parsing are rethrown as a malformed-container ParserException.
 */
package media.codec;

import java.util.ArrayList;
import java.util.List;

import media.ParserException;

import util.ParsableByteArray;

public final class AvcDecoderConfig {

    public final List<byte[]> initializationData;
    public final int nalUnitLengthFieldLength;

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public final String codecs;

    public AvcDecoderConfig(
            List<byte[]> initializationData,
            int nalUnitLengthFieldLength,
            int width,
            int height,
            float pixelWidthHeightRatio,
            String codecs) {
        this.initializationData = initializationData;
        this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.codecs = codecs;
    }

    /**
     * Reads a 16-bit length and notes the current position. It then moves data past that many
     * bytes and has CodecSpecificDataUtil build the unit from the noted offset and length.
     */
    public static byte[] readNalUnit(ParsableByteArray data) {
        int length = data.readUnsignedShort();
        int offset = data.getPosition();
        data.skipBytes(length);
        return util.CodecSpecificDataUtil.buildNalUnit(data.getData(), offset, length);
    }

    public static AvcDecoderConfig parse(ParsableByteArray data) throws ParserException {
        try {

            // Start of the DecoderConfigurationRecord.
            data.skipBytes(4);
            // The low two bits hold the field size minus one, so the result is 1 to 4 bytes; for
            // example, a byte of 0xFF gives 3 + 1 = 4.
            int nalUnitLengthFieldLength = (data.readUnsignedByte() & 0x03) + 1;

            // The IllegalStateException thrown here is not an ArrayIndexOutOfBoundsException, so
            // the catch below does not wrap it and it leaves parse unchanged.
            if (nalUnitLengthFieldLength == 3) // unit length can't be 3
            {
                throw new IllegalStateException();
            }

            List<byte[]> initializationData = new ArrayList<>();
            // Only the low five bits count SPS units, so there are at most 31; for example, 0xE1
            // gives 1.
            int numSequenceParameterSets = data.readUnsignedByte() & 0x1F;
            for (int j = 0; j < numSequenceParameterSets; j++) {
                initializationData.add(readNalUnit(data));
            }

            // The PPS count uses the whole byte, allowing up to 255 units.
            int numPictureParameterSets = data.readUnsignedByte();
            for (int j = 0; j < numPictureParameterSets; j++) {
                initializationData.add(readNalUnit(data));
            }

            int width = -1;
            int height = -1;
            float pixelWidthHeightRatio = 1;
            String codecs = null;
            if (numSequenceParameterSets > 0) {
                // Index 0 is the first SPS because every SPS is added before any PPS.
                byte[] sps = (byte[]) initializationData.get(0);
                util.NalUnitUtil.SpsData spsData = util.NalUnitUtil.parseSpsNalUnit((byte[]) initializationData.get(0), nalUnitLengthFieldLength,
                        sps.length);
                width = spsData.width;
                height = spsData.height;
                pixelWidthHeightRatio = spsData.pixelWidthHeightRatio;
                codecs = util.CodecSpecificDataUtil.buildAvcCodecString(spsData.profileIdc, spsData.constraintsFlagsAndReservedZero2Bits, spsData.levelIdc);
            }

            return new AvcDecoderConfig(
                    initializationData, nalUnitLengthFieldLength, width, height, pixelWidthHeightRatio, codecs);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only out-of-bounds errors are converted here; any other exception propagates as it
            // is.
            throw ParserException.createForMalformedContainer("Error parsing AVC config", e);
        }
    }

}
