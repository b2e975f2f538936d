// Stand-in for YCVideoPlayer (not served by any registry): an OnVideoStateListener that ignores both callbacks,
// for overriding just one.
package com.yc.video.player;

public class SimpleStateListener implements OnVideoStateListener {
    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }
}
