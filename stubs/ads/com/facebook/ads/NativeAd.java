// Stand-in for the Audience Network SDK, which is not served here: a blank native ad whose texts
// are empty and whose icon has no image. loadAd() posts onAdLoaded to the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /**
     * Leaves the view as it is, where the SDK loads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    /**
     * Sets up no clicks or impressions, where the SDK makes these views open the ad.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
