// Stand-in for the Facebook SDK's ShareMediaContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the builder's list, so a later addMedium changes built content; the SDK copies it.
 */
public final class ShareMediaContent extends ShareContent {
    public final List<ShareMedia> media;

    private ShareMediaContent(List<ShareMedia> media) {
        this.media = media;
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(media);
        }
    }
}
