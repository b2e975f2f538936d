// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): receives the loaded albums.
package com.luck.picture.lib.interfaces;

import java.util.List;

public interface OnQueryAllAlbumListener<T> {
    void onComplete(List<T> result);
}
