// Stand-in for YCVideoPlayer's kernel (not served by any registry): makes the media player a VideoPlayer plays with.
package com.yc.kernel.factory;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class PlayerFactory {
    public abstract MediaPlayer createPlayer(Context context);
}
