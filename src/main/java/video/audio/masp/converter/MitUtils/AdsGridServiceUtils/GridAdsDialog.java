/*
 * Shows a full-width, non-cancelable dialog with yes and no buttons, and fills a grid inside it
 * with app entries fetched from a remote ad service. showDialog inflates the views, resets the
 * item list and, when a network is available, starts the requests. The getad.php response is
 * parsed into AdsItem objects, and showGrid then binds them to the GridView. Tapping a grid cell
 * posts a click report and opens that app's page through AdsNavigator. Every request is a
 * form-encoded POST through the AppController queue, and the callbacks write the shared fields
 * successStatus, items and updateResponse.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import video.audio.masp.converter.MitUtils.AdsNavigator;
import video.audio.masp.converter.MitUtils.LoadMakSekure;
import video.audio.masp.converter.R;

public class GridAdsDialog {

    /**
     * Header shown above the grid; showGrid makes it visible only when at least one item was
     * parsed.
     */
    LinearLayout adsTextLayout;

    private Activity activity;
    /**
     * Null until showDialog runs; showGrid skips binding while it is null.
     */
    private GridView gridView;
    /**
     * Holds the response's success field; it stays 0 until a response is parsed, and the grid is
     * shown only when it is 1.
     */
    private int successStatus = 0;
    private String updateResponse = "";
    /**
     * Kept in a field so that the request's getParams, which Volley calls while building the body,
     * reads the package given to reportClick.
     */
    private String clickedPackage = "";
    /**
     * Same preferences key as in GridAdsLoader, and both classes use the same preferences file, so
     * they share one first-run flag.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Service root taken from LoadMakSekure; each endpoint file name is appended to it directly.
     */
    private String baseUrl = "";
    private LoadMakSekure loadMakSekure;
    /**
     * Replaced with a new empty list on each showDialog call, filled by parseGridResponse, and
     * shared with the adapter and the click listener.
     */
    private ArrayList<AdsItem> items;

    public GridAdsDialog(Activity activity) {
        this.activity = activity;
        loadMakSekure = new LoadMakSekure(this.activity);
        baseUrl = loadMakSekure.MitAdsService();
    }

    /**
     * isFirstRun returns false only on the first call ever for this app's preferences, so the
     * download-count request is sent just that once, while the ad list is requested every time.
     * Example: the first dialog sends both requests, and every later dialog sends only getad.php.
     */
    private void showOrFetch() {
        if (!isFirstRun()) {
            fetchUpdateDownloadCount();
        }
        fetchAds();
    }

    /**
     * Runs from the Volley response callback. For success 1, each element of data adds one
     * AdsItem. A missing app_name, package_name or app_icon key, or a non-JSON body, throws
     * JSONException, which stops parsing but keeps any items already added. showGrid runs in every
     * case and shows nothing unless success was 1 and at least one item exists.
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

                    items.add(item);
                    // Publishes this same list object to AdsItem's static holder; because it runs
                    // inside the loop, the holder is set again after each addition.
                    AdsItem.setAdsList(items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showGrid();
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
     * Posts packagename with adtype 3. The response goes to parseGridResponse, while an error is
     * only logged and leaves the grid unbound.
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
                    params.put("adtype", "3");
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
     * Binds the list only when it holds items and the grid view exists, using
     * R.layout.ads_griditem for each cell. The click position indexes items directly, which is
     * valid because the adapter was given this same list.
     */
    private void showGrid() {
        boolean isMinCount = false;
        if (successStatus == 1 && items.size() > 0) {
            isMinCount = true;
        }

        if (isMinCount && gridView != null) {
            gridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    String pckgnm = items.get(pos).getPackageName();
                    // The click is reported before the store page opens; reportClick only queues a
                    // request, so navigation does not wait for it.
                    reportClick(pckgnm);
                    AdsNavigator.openAppPage(activity, pckgnm);
                }
            });
        }
    }

    /**
     * Posts only packagename; the response text is stored in updateResponse, and a failure is
     * ignored.
     */
    private void fetchUpdateDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            updateResponse = response;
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
     * Builds and shows the dialog, then starts loading ads into it. Because cancel and
     * outside-touch dismissal are both disabled, only the two buttons can close it.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_onbackdialog, null);

        ImageView _btnNo = dialogView.findViewById(R.id.btn_no_backadsdialog);
        ImageView _btnYes = dialogView.findViewById(R.id.btn_yes_backadsdialog);
        adsTextLayout = dialogView.findViewById(R.id.layout_adstext);
        gridView = dialogView.findViewById(R.id.ads_gridview);

        dialog.setContentView(dialogView);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // The window attributes are copied and changed after show, so that the dialog spans the
        // screen width and wraps its height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Resetting here, before the fetch, keeps items from an earlier showDialog call out of
        // this grid.
        items = new ArrayList<>();

        // With no network, no request is sent and the grid stays unbound, but the buttons still
        // work.
        if (ConnectionChecker.isNetworkAvailable()) {
            showOrFetch();
        }

        _btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        _btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes dismisses the dialog and finishes the host activity; No only dismisses it.
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    /**
     * Queues a POST to updatecount.php carrying this app's package and the clicked one. The
     * response overwrites updateResponse, and an error is ignored.
     */
    public void reportClick(String clickedPackage) {
        this.clickedPackage = clickedPackage;

        try {
            String url = baseUrl + "updatecount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            updateResponse = response;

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
                    params.put("clickedpackagename", GridAdsDialog.this.clickedPackage);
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
}
