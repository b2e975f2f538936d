// Stand-in for YCVideoPlayer (not served by any registry): what a control view is attached to, the player and
// the controller showing it.
package com.yc.video.bridge;

import com.yc.video.controller.BaseVideoController;
import com.yc.video.player.VideoPlayer;

public class ControlWrapper {
    private final VideoPlayer player;
    private final BaseVideoController controller;

    public ControlWrapper(VideoPlayer player, BaseVideoController controller) {
        this.player = player;
        this.controller = controller;
    }
}
