package video.audio.masp.converter;

import android.util.Log;

import com.onesignal.aa;
import com.onesignal.al;

import org.json.JSONObject;

public class CustomKeyReceiver implements al.k {
    @Override
    public void a(aa notification) {
        JSONObject additionalData = notification.d.f;
        // Logs the whole additional data first; when it is null, string concatenation prints
        // "null".
        Log.i("OneSignalExample", "customkey set with value: " + additionalData);
        if (additionalData != null) {
            String customKey = additionalData.optString("customkey", null);
            if (customKey != null) {
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }
}
