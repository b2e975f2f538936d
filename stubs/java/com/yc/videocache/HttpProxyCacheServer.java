// Stand-in for YCVideoPlayer's video cache (not served by any registry): no caching proxy here, so the player
// is handed the original url.
package com.yc.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
