// Stand-in for the Banner library 1.x (not served by any registry): banner style values for Banner.setBannerStyle.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
}
