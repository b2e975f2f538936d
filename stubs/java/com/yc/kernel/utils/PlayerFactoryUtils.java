// Stand-in for YCVideoPlayer's kernel (not served by any registry): picks the player kernel by type. Only the
// platform's android.media.MediaPlayer kernel is here, so every type gets it.
package com.yc.kernel.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.yc.kernel.factory.PlayerFactory;

public class PlayerFactoryUtils {

    public static PlayerFactory getPlayer(int type) {
        return new PlayerFactory() {
            @Override
            public MediaPlayer createPlayer(Context context) {
                return new MediaPlayer();
            }
        };
    }
}
