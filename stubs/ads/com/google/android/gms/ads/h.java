// Stand-in for the Play services ads SDK, which is not served here: the ad loader type that
// StatusUtils holds.
package com.google.android.gms.ads;

public class h {
}
