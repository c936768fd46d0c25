// Stand-in for Flurry (com.flurry.android): a plain stand-in for an outside service that can't be
// had here. It sends nothing; it keeps what it is given.
package com.flurry.android.marketing;

import com.flurry.android.marketing.messaging.FlurryMessagingListener;

public final class FlurryMarketingOptions {
    public final boolean autoIntegration;
    public final String token;
    public final String channelId;
    public final int iconResourceId;
    public final int accentColor;
    public final FlurryMessagingListener listener;

    private FlurryMarketingOptions(Builder b) {
        autoIntegration = b.autoIntegration;
        token = b.token;
        channelId = b.channelId;
        iconResourceId = b.iconResourceId;
        accentColor = b.accentColor;
        listener = b.listener;
    }

    public static final class Builder {
        private boolean autoIntegration;
        private String token;
        private String channelId;
        private int iconResourceId;
        private int accentColor;
        private FlurryMessagingListener listener;

        public Builder setupMessagingWithAutoIntegration() {
            autoIntegration = true;
            return this;
        }

        public Builder setupMessagingWithManualIntegration(String token) {
            autoIntegration = false;
            this.token = token;
            return this;
        }

        public Builder withDefaultNotificationChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder withDefaultNotificationIconResourceId(int iconResourceId) {
            this.iconResourceId = iconResourceId;
            return this;
        }

        public Builder withDefaultNotificationIconAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder withFlurryMessagingListener(FlurryMessagingListener listener) {
            this.listener = listener;
            return this;
        }

        public FlurryMarketingOptions build() {
            return new FlurryMarketingOptions(this);
        }
    }
}
