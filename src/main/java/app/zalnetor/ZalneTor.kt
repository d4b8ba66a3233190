package app.zalnetor

import bitvector.BitVector
import fields.CodecWidth
import values.CodecValues

/**
 * Encodes and decodes bit vectors, either as a plain bit field or as a list of single ids and id
 * ranges, using the range list while it stays shorter than the bit field.
 */
public class ZalneTor {

    public companion object {

        /**
         * Encodes the number of entries followed by each entry: a flag telling whether it is a
         * range, its first id and, for a range, its last id.
         */
        public fun encodeRanges(value: List<List<Int>>): String {
            // The count goes first so decode knows how many entries to read; an empty list encodes
            // as just a zero count.
            var bitEncoding: String = IntCodec.encode(CodecValues.IntValue(value.size), CodecWidth.numEntries.integer)
            /* Convert to bitstream encoding */
            value.forEach { range: List<Int> ->
                val min: Int = range[0]
                // A one-element list is a single id; otherwise only the first two elements are
                // used, as first and last id.
                val max: Int? = if (range.size == 1) null else range[1]
                // The flag is true only for a range, so decode reads a second id exactly when it
                // is set. Example: [[3], [5, 9]] writes count 2, then false 3, then true 5 9.
                bitEncoding += BoolCodec.encode(value = max != null)
                bitEncoding += IntCodec.encode(CodecValues.IntValue(min), CodecWidth.vendorId.integer)
                max?.let { bitEncoding += IntCodec.encode(CodecValues.IntValue(it), CodecWidth.vendorId.integer) }
            }
            return bitEncoding
        }

        /**
         * Decodes a bit vector from its bit string: the max id and the encoding type, then either
         * the range list or the bit field. The number of characters read is stored as the bit
         * length of the result.
         */
        public fun decode(value: String): BitVector {
            // Running read position; it must advance by the same widths encode wrote, in the same
            // order.
            var boundedRead = 0

            /* Max id */
            val maxId: Int = IntCodec.decode(
                value.substring(boundedRead, CodecWidth.maxId.integer),
                CodecWidth.maxId.integer
            ).toInt()
            boundedRead += CodecWidth.maxId.integer

            // Only the single character at the current position is decoded for the type.
            val encodingType = EncodingType.getVectorEncodingTypeByValue(
                IntCodec.decode(value[boundedRead].toString(), CodecWidth.encodingType.integer).toInt()
            )
            boundedRead += CodecWidth.encodingType.integer

            /* Branch on encoding type */
            val returnBits: BitVector
            if (encodingType == EncodingType.RANGE) {
                /* Range entries */
                val bits = BitVector()
                val numEntries: Int = IntCodec.decode(
                    value.substring(boundedRead, boundedRead + CodecWidth.numEntries.integer),
                    CodecWidth.numEntries.integer
                ).toInt()
                boundedRead = boundedRead + CodecWidth.numEntries.integer

                (0 until numEntries).onEach { i ->
                    val isRange = BoolCodec.decode(value[boundedRead].toString())
                    boundedRead += CodecWidth.singleOrRange.integer

                    val start: Int = IntCodec.decode(
                        value.substring(boundedRead, boundedRead + CodecWidth.vendorId.integer),
                        CodecWidth.vendorId.integer
                    ).toInt()
                    boundedRead += CodecWidth.vendorId.integer
                    // Ids above maxId are rejected, so a decoded vector never holds a bit beyond
                    // its declared size.
                    require(start <= maxId) { "Range entry id $start exceeds max id $maxId" }

                    if (isRange) {
                        val end: Int = IntCodec.decode(
                            value.substring(boundedRead, boundedRead + CodecWidth.vendorId.integer),
                            CodecWidth.vendorId.integer
                        ).toInt()
                        boundedRead += CodecWidth.vendorId.integer
                        require(end <= maxId) { "Range entry id $end exceeds max id $maxId" }
                        (start..end).onEach { bits.set(it) }
                    } else {
                        bits.set(start)
                    }
                }
                returnBits = bits
            } else {
                // A field holds exactly maxId bits, one per id, right after the header.
                boundedRead = boundedRead + maxId
                returnBits = BitFieldCodec.decode(
                    value.substring(
                        startIndex = boundedRead - maxId,
                        endIndex = boundedRead
                    ),
                    maxId
                )
            }
            // bitLength is the number of characters consumed, header included, so a caller can
            // find where any following data starts.
            returnBits.bitLength = boundedRead
            return returnBits
        }

        /**
         * Encodes the bit vector as its max id and encoding type, followed by either the range
         * list or the bit field.
         */
        public fun encode(value: BitVector): String {
            var fieldString: String = ""
            var uncommittedRange: MutableList<Int> = mutableListOf()
            val ranges: MutableList<List<Int>> = mutableListOf()
            /* Header: max id */
            var bitEncoding: String = IntCodec.encode(CodecValues.IntValue(value.maxId), CodecWidth.maxId.integer)
            // Recomputed on every bit, and the value from the last bit decides the encoding. With
            // no bits visited it stays false and the field is used.
            var canRange: Boolean = false
            val headerLength: Int = CodecWidth.maxId.integer + CodecWidth.encodingType.integer
            val fieldLength: Int = headerLength + value.maxId
            // When maxId is not above the size of one full range entry plus the count, canRange is
            // always false and the field form is used.
            val minRangeLength: Int = CodecWidth.vendorId.integer * 2 +
                CodecWidth.singleOrRange.integer + CodecWidth.numEntries.integer
            /* Running length of the range encoding */
            var truthIndex: Int = headerLength + CodecWidth.numEntries.integer

            // truthIndex starts at the header plus count and grows by the widths each range entry
            // will take when written.
            value.forEach { isSingleOrRange, index ->
                /* Assemble field string */
                fieldString += BoolCodec.encode(isSingleOrRange)
                /* Assemble ranges */
                canRange = value.maxId > minRangeLength && truthIndex < fieldLength
                // truthIndex only grows, so once canRange turns false it stays false and no later
                // bit reaches ranges; that incomplete list is then never written.
                if (canRange && isSingleOrRange) {
                    // A set bit whose successor is unset closes the entry: a single id if nothing
                    // was open, or the last id of the open range.
                    if (!value.has(index + 1)) {
                        if (uncommittedRange.size == 0) truthIndex += CodecWidth.singleOrRange.integer
                        uncommittedRange.add(index)
                        truthIndex += CodecWidth.vendorId.integer
                        ranges += uncommittedRange.toMutableList()
                        uncommittedRange.clear()
                        uncommittedRange = mutableListOf()
                    } else if (uncommittedRange.size == 0) {
                        uncommittedRange.add(index)
                        truthIndex += CodecWidth.singleOrRange.integer
                        truthIndex += CodecWidth.vendorId.integer
                    }
                }
            }

            // Ranges are written only while their running length stayed below the field length.
            bitEncoding = if (canRange) {
                /* Ranges */
                bitEncoding + EncodingType.RANGE.value + encodeRanges(ranges)
            } else {
                /* Field */
                bitEncoding + EncodingType.FIELD.value + fieldString
            }
            return bitEncoding
        }
    }
}
