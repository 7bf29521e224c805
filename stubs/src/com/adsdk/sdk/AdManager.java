// Stand-in for the AdSdk full-screen ad manager: the ad service is not rebuilt, so no ad is ever loaded.
package com.adsdk.sdk;

import android.content.Context;

public class AdManager {

    private AdListener listener;

    /**
     * Always false here, whereas the library's AdManager reports true once an ad has loaded.
     */
    public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** No ad is ever loaded, so there is nothing to show. */
    public void showAd() {
    }

    public void release() {
        listener = null;
    }
}
