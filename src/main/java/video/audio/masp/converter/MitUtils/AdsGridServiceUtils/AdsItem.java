/*
 * Carries one ad entry's app name, package name and icon URL as plain get and set properties, with
 * a static slot that holds the latest list of entries for every screen in the process.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

/** One app of the ads service: its name, package and icon URL. */
public class AdsItem {
    /** The list of the latest ads response, shared by the ads screens. */
    private static ArrayList<AdsItem> adsList = new ArrayList<>();

    private String appName;
    private String packageName;
    private String appIcon;

    public static void setAdsList(ArrayList<AdsItem> list) {
        // Stores the caller's list itself, so later changes the caller makes to it are seen here.
        adsList = list;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }
}
