/*
 * Holds app-wide static settings: storage folders built by appending names to the external storage
 * root, a request code, several web addresses, an app name, and one list of paths shared across
 * the app.
 */
package video.audio.masp.converter.config;

import android.os.Environment;

import java.util.ArrayList;

public class AppConfig {
    /**
     * Static fields are set once, when the class is first loaded, so each subfolder path below is
     * built from this value and ends with a slash; assigning appDirectory later does not change
     * them.
     */
    public static String appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoToMP3";
    public static String alarmsDirectory = appDirectory + "/alarms/";
    public static String musicDirectory = appDirectory + "/music/";
    public static String notificationsDirectory = appDirectory + "/notifications/";
    public static String ringtonesDirectory = appDirectory + "/ringtones/";

    public static int requestCode = 336;
    public static String gcmServiceUrl = "http://portal.sample-studio.example/portal/service/storeGCM/sample_studio",
            blogUrl = "http://samplestudio.example/",
            developerPageUrl="https://play.google.com/store/apps/developer?id=Sample+Studio",
        appStoreUrl = "https://play.google.com/store/apps/details?id=samplestudio.videotoaudio&hl=en",
            appName = "VideoToAudio";
    /**
     * One list reachable from anywhere through this class; it starts empty.
     */
    public static ArrayList<String> pathList = new ArrayList<>();
}
