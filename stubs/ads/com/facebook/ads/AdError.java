// Stand-in for the Audience Network SDK, which is not served here: the blank ads never fail.
package com.facebook.ads;

public class AdError {
}
