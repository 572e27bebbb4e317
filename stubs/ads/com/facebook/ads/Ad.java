// Stand-in for the Audience Network SDK, which is not served here: an ad that was loaded.
package com.facebook.ads;

public interface Ad {
}
