/*
 * Reads the ads service's base URL from the string resources of the activity it was given.
 */
package video.audio.masp.converter.MitUtils;

import android.app.Activity;

import video.audio.masp.converter.R;

public class LoadMakSekure {
    private Activity activity;

    public LoadMakSekure(Activity activity) {
        this.activity = activity;
    }

    /** The ads service's base URL, ending in '/', from the ads_service_url setting. */
    public String MitAdsService() {
        return activity.getString(R.string.ads_service_url);
    }
}
