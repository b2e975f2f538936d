// Stand-in for YCVideoPlayer (not served by any registry): holds the global config and the players by tag; adding
// a player under a tag releases the one that held it before.
package com.yc.video.player;

import com.yc.kernel.utils.VideoLogUtils;
import com.yc.video.config.VideoPlayerConfig;

import java.util.HashMap;
import java.util.Map;

public class VideoViewManager {
    private static VideoPlayerConfig config;
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private final Map<String, VideoPlayer> players = new HashMap<>();

    public static void setConfig(VideoPlayerConfig playerConfig) {
        config = playerConfig;
        if (playerConfig != null) {
            VideoLogUtils.setIsLog(playerConfig.isLogEnabled);
        }
    }

    public static VideoPlayerConfig getConfig() {
        return config;
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    public void add(VideoPlayer player, String tag) {
        VideoPlayer old = players.put(tag, player);
        if (old != null && old != player) {
            old.release();
        }
    }
}
