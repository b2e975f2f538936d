// Stand-in for YCVideoPlayer (not served by any registry): VideoPlayer state callbacks. Play states: -1 error,
// 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed. Player states: 10 normal, 11 full screen.
package com.yc.video.player;

public interface OnVideoStateListener {
    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
