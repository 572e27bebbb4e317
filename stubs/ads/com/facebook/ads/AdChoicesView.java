// Stand-in for the Audience Network SDK, which is not served here: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    /**
     * Ignores the ad and the flag, where the SDK's view shows the AdChoices icon for that ad.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
