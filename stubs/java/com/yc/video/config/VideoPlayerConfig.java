// Stand-in for YCVideoPlayer (not served by any registry): the global player settings given to VideoViewManager.
package com.yc.video.config;

import android.content.Context;

import com.yc.kernel.factory.PlayerFactory;

/**
 * Holds just three settings, null or false when unset, whereas the library's config has many more.
 */
public class VideoPlayerConfig {
    public final Context context;
    public final boolean isLogEnabled;
    public final PlayerFactory playerFactory;

    private VideoPlayerConfig(Builder builder) {
        context = builder.context;
        isLogEnabled = builder.isLogEnabled;
        playerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private boolean isLogEnabled;
        private PlayerFactory playerFactory;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            this.isLogEnabled = enabled;
            return this;
        }

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public VideoPlayerConfig build() {
            return new VideoPlayerConfig(this);
        }
    }
}
