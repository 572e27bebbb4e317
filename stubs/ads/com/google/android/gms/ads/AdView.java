// Stand-in for the Play services ads SDK, which is not served here: the ad view whose resume,
// pause and destroy BaseActivity forwards. They do nothing.
package com.google.android.gms.ads;

/**
 * Not a view here, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView {
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
