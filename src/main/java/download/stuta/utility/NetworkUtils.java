/*
 * A static helper with no state of its own. It needs a Context to reach the connectivity service;
 * both a missing active network and a network still connecting give false.
 */
package download.stuta.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check for loads that need the network.
 */
public final class NetworkUtils {

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
