// Stand-in for the Banner library (youth5201314, not served at the 1.x API; 2.x half written alongside): click on a
// banner page. The 1.x form OnBannerClick(int) and the 2.x form OnBannerClick(T,int) are both default methods;
// Banner calls the 2.x form, which hands on to the 1.x one.
package com.youth.banner.listener;

public interface OnBannerListener<T> {

    default void OnBannerClick(T data, int position) {
        OnBannerClick(position);
    }

    default void OnBannerClick(int position) {
    }
}
