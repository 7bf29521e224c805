// Stand-in for the AdSdk banner view: the ad service is not rebuilt; the banner is empty and reports that no ad was found.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.AdListener;

/** A view of no size. Its request, made on creation, ends with noAdFound on the main thread. */
public class AdView extends View {

    private AdListener listener;
    private boolean released = false;

    /**
     * No ad request is made here, unlike the library's banner: noAdFound is posted to the main
     * thread, and the view takes no room.
     */
    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void release() {
        released = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
