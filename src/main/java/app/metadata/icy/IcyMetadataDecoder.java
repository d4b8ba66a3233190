/*
 * Turns one ByteBuffer of ICY stream metadata into an ExoPlayer Metadata that holds a single
 * IcyInfo. The override a first calls decodeText, which tries utf8Decoder and then latin1Decoder
 * and leaves the buffer rewound. It then copies the raw bytes into the IcyInfo. When text was
 * decoded, the key='value'; pairs are scanned and the StreamTitle and StreamUrl values become the
 * title and url; otherwise both stay null.
 */
package app.metadata.icy;

import E2.c_2;
import E2.e_2;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends e_2 {
    /**
     * Flag 32 is Pattern.DOTALL, so values may span newlines. Both groups are lazy, so
     * "StreamTitle='A';StreamUrl='b';" gives two matches, (StreamTitle, A) and then (StreamUrl,
     * b), and a value ends at its first "';".
     */
    public static final Pattern metadataPattern = Pattern.compile("(.+?)='(.*?)';", 32);
    public final CharsetDecoder utf8Decoder;
    public final CharsetDecoder latin1Decoder;

    @Override
    public Metadata a(c_2 inputBuffer, ByteBuffer buffer) {
        String text = decodeText(buffer);
        // decodeText has rewound the buffer to position 0, so reading limit() bytes copies all of
        // its content; decoding must come first because get advances the position.
        byte[] data = new byte[buffer.limit()];
        Metadata.Entry[] entries = null;
        buffer.get(data);
        if (text == null) {
            entries = new Metadata.Entry[]{new IcyInfo(data, null, null)};
            return new Metadata(entries);
        }
        Matcher matcher = metadataPattern.matcher(text);
        int start = 0;
        String title = null;
        String url = null;
        // find(start) resumes after the previous match, so a key repeated in the text keeps its
        // last value.
        while (matcher.find(start)) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (key != null) {
                String lowerKey = i4.c_2.toLowerCase(key);
                if (lowerKey.equals("streamurl")) {
                    url = value;
                } else if (lowerKey.equals("streamtitle")) {
                    title = value;
                }
            }
            start = matcher.end();
        }
        entries = new Metadata.Entry[]{new IcyInfo(data, title, url)};
        return new Metadata(entries);
    }

    public IcyMetadataDecoder() {
        this.utf8Decoder = i4.e_2.c.newDecoder();
        this.latin1Decoder = i4.e_2.b.newDecoder();
    }

    // Tries the first decoder, falls back to the second; returns null if neither can decode.
    public final String decodeText(ByteBuffer buffer) {
        try {
            CharBuffer decoded = this.utf8Decoder.decode(buffer);
            this.utf8Decoder.reset();
            ((Buffer) buffer).rewind();
            return decoded.toString();
        } catch (CharacterCodingException e) {
            // A failed decode may stop partway through, so the buffer is rewound before the second
            // decoder reads it from the start.
            this.utf8Decoder.reset();
            ((Buffer) buffer).rewind();
            try {
                CharBuffer latin1Decoded = this.latin1Decoder.decode(buffer);
                this.latin1Decoder.reset();
                ((Buffer) buffer).rewind();
                return latin1Decoded.toString();
            } catch (CharacterCodingException e2) {
                return null;
            } finally {
                this.latin1Decoder.reset();
                ((Buffer) buffer).rewind();
            }
        } catch (Throwable t) {
            this.utf8Decoder.reset();
            ((Buffer) buffer).rewind();
            throw t;
        }
    }
}
