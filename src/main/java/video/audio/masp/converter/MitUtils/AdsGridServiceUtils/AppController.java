/*
 * Keeps the application object in a static field so code without a context can reach it, and
 * creates one Volley request queue lazily on first use. Push notification handling is initialised
 * once at process start.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import video.audio.masp.converter.CustomKeyReceiver;
import video.audio.masp.converter.NotificationOpenedHandler;

/**
 * The application: it holds the one Volley request queue, and registers the push handlers when
 * the app starts.
 */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, so getInstance returns null only before the application's
        // onCreate.
        instance = this;
        OneSignal.init(new NotificationOpenedHandler(), new CustomKeyReceiver());
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue outlives any activity that queues
            // requests on it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
