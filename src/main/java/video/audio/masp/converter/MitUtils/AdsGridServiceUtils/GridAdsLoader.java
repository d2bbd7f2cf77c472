/*
 * Fetches a list of app entries from a remote ad service and hands it to a callback instead of
 * showing it. The constructor uses the activity as GridLoadListener when it implements that
 * interface, and it calls start at once if a network is available. start posts to getad.php,
 * parseGridResponse turns the response into AdsItem objects, and notifyListener passes the list
 * on. reportClick posts a click record separately, and the first-run flag uses the same
 * preferences key as GridAdsDialog.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import video.audio.masp.converter.MitUtils.LoadMakSekure;

public class GridAdsLoader {
    /**
     * Supplies the package name sent with each request and the preferences that hold the first-run
     * flag.
     */
    Activity activity;
    /**
     * Receives the parsed list; notifyListener calls it without a null check, so it must be set
     * before a successful response arrives.
     */
    public GridAdsLoader.GridLoadListener listener;
    /**
     * Holds the success field of the last parsed response; notifyListener calls back only when it
     * is 1.
     */
    private int successStatus = 0;
    /**
     * Holds the text of whichever download-count or click-report response arrived last.
     */
    private String downloadCountResponse = "";
    private String clickedPackage = "";
    /**
     * Shared with GridAdsDialog through the same preferences file, so the first-run flag is set
     * once for both classes.
     */
    private static String installPrefKey = "install_pref";
    private String baseUrl = "";
    private LoadMakSekure loadMakSekure;
    /**
     * Created once in the constructor and never cleared, so it accumulates the items from every
     * parsed response.
     */
    private ArrayList<AdsItem> gridItems;


    public interface GridLoadListener {
        void onGridLoaded(ArrayList<AdsItem> items);
    }

    /**
     * The order of steps matters here. setListener(listener) runs while the field is still null,
     * and then the activity becomes the listener if it implements GridLoadListener. Because start
     * may already be called in this constructor, a caller that relies on setListener instead must
     * set it before a successful response arrives.
     */
    public GridAdsLoader(Activity activity) {
        this.activity = activity;
        loadMakSekure = new LoadMakSekure(this.activity);
        baseUrl = loadMakSekure.MitAdsService();
        gridItems = new ArrayList<>();
        GridAdsLoader.this.setListener(listener);
        if (activity instanceof GridAdsLoader.GridLoadListener) {
            listener = (GridAdsLoader.GridLoadListener) activity;
        }
        if (ConnectionChecker.isNetworkAvailable()) {
            start();
        }
    }

    /**
     * For success 1, each element of data appends one AdsItem to gridItems. A missing key or a
     * non-JSON body throws JSONException, which stops parsing but keeps any items already added.
     * notifyListener runs in every case and decides whether to call back.
     */
    private void parseGridResponse(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            successStatus = jsonObj.getInt("success");
            if (successStatus == 1) {
                JSONArray adArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject adObj = adArray.getJSONObject(i);
                    String app_name = adObj.getString("app_name");
                    String package_name = adObj.getString("package_name");
                    String app_icon = adObj.getString("app_icon");

                    AdsItem item = new AdsItem();
                    item.setAppName(app_name);
                    item.setPackageName(package_name);
                    item.setAppIcon(app_icon);

                    gridItems.add(item);
                    // Publishes the same list object to AdsItem's static holder after each
                    // addition.
                    AdsItem.setAdsList(gridItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyListener();
    }

    // Returns whether the install flag was already stored; stores it if not.
    private boolean isFirstRun() {
        // Preferences file named after the app package, opened in private mode (0); apply writes
        // the flag asynchronously.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        boolean isFirstRun = prefs.getBoolean(installPrefKey, false);
        if (!isFirstRun)
            prefs.edit().putBoolean(installPrefKey, true).apply();
        return isFirstRun;
    }


    /**
     * Calls back only when the last success value was 1 and the list is non-empty. Example:
     * success 1 with an empty data array adds no items, so no callback is made.
     */
    private void notifyListener() {
        boolean isMinCount = false;
        if (successStatus == 1 && gridItems.size() > 0) {
            isMinCount = true;
        }

        if (isMinCount && gridItems != null) {
            listener.onGridLoaded(gridItems);
        }
    }

    /**
     * Requests adtype 1, where the dialog requests 3. An error is only logged, and the listener is
     * not called.
     */
    private void fetchAds() {
        try {
            String url = baseUrl + "getad.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseGridResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "1");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only packagename; the response text goes to downloadCountResponse, and a failure is
     * ignored.
     */
    private void fetchUpdateDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            downloadCountResponse = response;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can run again after the constructor. Each call re-sends getad.php but sends
     * updatedownloadcount.php only on the first call ever, through the shared flag. New items are
     * appended to gridItems, so a second call delivers the old and new entries together.
     */
    public void start() {
        if (!isFirstRun()) {
            fetchUpdateDownloadCount();
        }
        fetchAds();
    }

    /**
     * Queues a POST to updatecount.php carrying this app's package and the clicked one; getParams
     * reads the clicked package from the field when Volley builds the body.
     */
    public void reportClick(String clickedPackage) {
        this.clickedPackage = clickedPackage;

        try {
            String url = baseUrl + "updatecount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            downloadCountResponse = response;

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", GridAdsLoader.this.clickedPackage);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whichever listener the constructor chose, including the activity.
     */
    public void setListener(GridAdsLoader.GridLoadListener listener) {
        this.listener = listener;
    }


}
