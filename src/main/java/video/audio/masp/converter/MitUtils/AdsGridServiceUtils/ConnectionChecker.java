/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service through the application object, so AppController must be created first.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {

    /** Whether the app has an active network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // No active network at all counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
