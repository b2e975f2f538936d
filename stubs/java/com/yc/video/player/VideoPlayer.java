// Stand-in for YCVideoPlayer's VideoPlayer (not served by any registry): a FrameLayout that plays one url with
// android.media.MediaPlayer (made by the configured PlayerFactory) on a TextureView, with an optional controller
// over it. Play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed; player states
// 10 normal, 11 full screen.
package com.yc.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.yc.kernel.utils.VideoLogUtils;
import com.yc.video.config.VideoPlayerConfig;
import com.yc.video.controller.BaseVideoController;
import com.yc.video.tool.PlayerUtils;

import java.io.IOException;

/**
 * Plays one url with a MediaPlayer on a TextureView and reports every play state change to the
 * controller and listener. Unlike the library's VideoPlayer, it offers no way into full screen, so
 * player state 11 is never reached.
 */
public class VideoPlayer extends FrameLayout {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int PLAYER_NORMAL = 10;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private BaseVideoController controller;
    private OnVideoStateListener stateListener;
    private String url;
    private int playState = STATE_IDLE;
    private boolean fullScreen;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setController(BaseVideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        if (controller != null) {
            PlayerUtils.removeViewFormParent(controller);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaPlayer(this);
        }
    }

    public void setOnStateChangeListener(OnVideoStateListener listener) {
        this.stateListener = listener;
    }

    /** Starts playing the url, or resumes after a pause. */
    public void start() {
        if (mediaPlayer != null && (playState == STATE_PAUSED || playState == STATE_PREPARED
                || playState == STATE_PLAYBACK_COMPLETED)) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
            return;
        }
        if (mediaPlayer != null || url == null || url.isEmpty()) {
            return;
        }
        VideoPlayerConfig config = VideoViewManager.getConfig();
        mediaPlayer = config != null && config.playerFactory != null
                ? config.playerFactory.createPlayer(getContext()) : new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            setPlayState(STATE_PREPARED);
            mp.start();
            setPlayState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlayState(STATE_PLAYBACK_COMPLETED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            VideoLogUtils.i("play error " + what + "/" + extra + " url=" + url);
            setPlayState(STATE_ERROR);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            setPlayState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            VideoLogUtils.i("cannot play " + url + ": " + e);
            setPlayState(STATE_ERROR);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && playState == STATE_PLAYING;
    }

    public void seekTo(long position) {
        if (mediaPlayer != null && playState >= STATE_PREPARED) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public long getDuration() {
        return mediaPlayer != null && playState >= STATE_PREPARED ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && playState >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Stays false here because this stub has no startFullScreen, so stopFullScreen never notifies
     * the controller or listener.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void stopFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        if (controller != null) {
            controller.setPlayerState(PLAYER_NORMAL);
        }
        if (stateListener != null) {
            stateListener.onPlayerStateChanged(PLAYER_NORMAL);
        }
    }

    /** The frame on screen, or null when there is none. */
    public Bitmap doScreenShot() {
        return textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
        if (stateListener != null) {
            stateListener.onPlayStateChanged(state);
        }
    }
}
