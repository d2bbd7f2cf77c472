/*
 * Opens a package's store details page with a VIEW intent on a market URI built from the package
 * name.
 */
package video.audio.masp.converter.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AdsNavigator {

    /** Opens the app's page in the store. */
    public static void openAppPage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
