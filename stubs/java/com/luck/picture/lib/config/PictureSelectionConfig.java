// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): the shared selection settings
// the selector's loader and adapters read.
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.ImageEngine;

public final class PictureSelectionConfig {
    private static PictureSelectionConfig instance;

    public static ImageEngine imageEngine;

    /** SelectMimeType value. */
    public int chooseMode = SelectMimeType.TYPE_ALL;
    /** 1 single, 2 multiple. */
    public int selectionMode = 2;
    public int maxSelectNum = 9;
    /** Dims the items that can't be picked any more once maxSelectNum are picked. */
    public boolean isMaxSelectEnabledMask;
    public boolean isPreviewZoomEffect;

    public static PictureSelectionConfig getInstance() {
        if (instance == null) {
            instance = new PictureSelectionConfig();
        }
        return instance;
    }
}
