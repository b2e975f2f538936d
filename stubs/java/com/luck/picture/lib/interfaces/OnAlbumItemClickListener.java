// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): an album picked in the album list.
package com.luck.picture.lib.interfaces;

import com.luck.picture.lib.entity.LocalMediaFolder;

public interface OnAlbumItemClickListener {
    void onItemClick(int position, LocalMediaFolder folder);
}
