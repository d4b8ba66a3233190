// Stand-in for media3's MediaItem: a URI and the clip's end position, nothing more.
package androidx.media3.common;

public final class MediaItem {
    public final String uri;
    public final ClippingConfiguration clippingConfiguration;

    private MediaItem(String uri, ClippingConfiguration clippingConfiguration) {
        this.uri = uri;
        this.clippingConfiguration = clippingConfiguration;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private String uri;
        private ClippingConfiguration clipping = new ClippingConfiguration.Builder().build();

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clipping) {
            this.clipping = clipping;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, clipping);
        }
    }

    public static final class ClippingConfiguration {
        /** Long.MIN_VALUE (media3's C.TIME_END_OF_SOURCE) when the clip runs to the end. */
        public final long endPositionMs;

        private ClippingConfiguration(long endPositionMs) {
            this.endPositionMs = endPositionMs;
        }

        public static final class Builder {
            private long endPositionMs = Long.MIN_VALUE;

            /**
             * Any value is accepted here, but media3 rejects a negative end other than
             * C.TIME_END_OF_SOURCE.
             */
            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(endPositionMs);
            }
        }
    }
}
