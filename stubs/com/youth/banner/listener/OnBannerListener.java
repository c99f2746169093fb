/*
 * Stand-in for the youth Banner 1.4 library's tap listener.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
