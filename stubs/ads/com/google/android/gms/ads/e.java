// Stand-in for the Play services ads SDK, which is not served here: the ad view whose resume (a),
// pause (b) and destroy (c) BaseActivity forwards. They do nothing.
package com.google.android.gms.ads;

public class e {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
