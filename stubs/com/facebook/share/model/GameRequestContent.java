// Stand-in for the Facebook SDK's GameRequestContent.
package com.facebook.share.model;

public final class GameRequestContent extends ShareContent {
    /**
     * These are public fields in this stub; the SDK's class gives these values through getters
     * such as getMessage.
     */
    public final String message;
    public final String to;
    public final String title;

    private GameRequestContent(String message, String to, String title) {
        this.message = message;
        this.to = to;
        this.title = title;
    }

    public static final class Builder {
        private String message;
        private String to;
        private String title;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, to, title);
        }
    }
}
