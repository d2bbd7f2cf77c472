/*
 * Binds ad entries to grid cells inflated from the layout given by the caller, showing each
 * entry's name and loading its icon over the network through the application's shared Volley
 * queue. Icon loads are asynchronous, so a recycled cell is tagged with the URL it currently shows
 * and a late answer is applied only if the tag still matches.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

import video.audio.masp.converter.R;

/** Grid cells of the given layout: each shows an ad's name, and its icon fetched by Volley. */
public class AdsGridAdapter extends ArrayAdapter<AdsItem> {
    /**
     * Kept because getView inflates this layout itself when it gets no view to recycle.
     */
    private int layout;

    public AdsGridAdapter(Activity activity, int layout, ArrayList<AdsItem> items) {
        super(activity, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A passed-in view is reused as is; only its name, icon and tag are rebound below.
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        AdsItem item = getItem(position);
        ((TextView) view.findViewById(R.id.txt_ads_name)).setText(item.getAppName());
        final ImageView icon = (ImageView) view.findViewById(R.id.img_ads_icon);
        final String iconUrl = item.getAppIcon();
        // The cell is tagged with the icon it shows, so a layout pass that binds it again fetches
        // nothing, and an answer for an icon the recycled cell no longer shows is dropped.
        if (!iconUrl.equals(icon.getTag())) {
            icon.setTag(iconUrl);
            // Clears the previous entry's icon so a recycled cell shows no stale image while the
            // new one loads.
            icon.setImageBitmap(null);
            AppController.getInstance().addToRequestQueue(new ImageRequest(iconUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (iconUrl.equals(icon.getTag())) {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888, null));
        }
        return view;
    }
}
