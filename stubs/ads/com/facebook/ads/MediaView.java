// Stand-in for the Audience Network SDK, which is not served here: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad, where the SDK's view shows its image or video.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
