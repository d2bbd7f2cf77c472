/*
 * Launcher screen: a button opens My Creation, and a grid shows ad entries once the GridAdsLoader,
 * created with this activity as its listener, hands them to onGridLoaded. A tap on an ad reports
 * the click through the same loader, then opens that app's store page. Back does not close the
 * screen by itself: it opens the ads exit dialog, whose buttons decide.
 */
package video.audio.masp.converter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import video.audio.masp.converter.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import video.audio.masp.converter.MitUtils.AdsGridServiceUtils.AdsItem;
import video.audio.masp.converter.MitUtils.AdsGridServiceUtils.GridAdsDialog;
import video.audio.masp.converter.MitUtils.AdsGridServiceUtils.GridAdsLoader;
import video.audio.masp.converter.MitUtils.AdsNavigator;
import video.audio.masp.converter.MyCreationActivity;
import video.audio.masp.converter.R;

/**
 * The launcher: opens My Creation and shows the grid ads that its GridAdsLoader brings. Back asks
 * through the exit dialog.
 */
public class SplashActivity extends AppCompatActivity implements GridAdsLoader.GridLoadListener {
    /**
     * Kept for the whole activity because grid taps report their clicks through it.
     */
    private GridAdsLoader gridAdsLoader;
    private GridView adsGrid;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        adsGrid = (GridView) findViewById(R.id.gvSplashAds);
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
            }
        });
        gridAdsLoader = new GridAdsLoader(this);
    }

    @Override
    public void onGridLoaded(final ArrayList<AdsItem> items) {
        // The adapter is set only when items arrive, so with no answer the grid has no adapter at
        // all.
        adsGrid.setAdapter(new AdsGridAdapter(this, R.layout.ads_griditem, items));
        adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click reads the same list the adapter was built from, so a position always
                // names the entry shown in that cell.
                String packageName = items.get(position).getPackageName();
                gridAdsLoader.reportClick(packageName);
                AdsNavigator.openAppPage(SplashActivity.this, packageName);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the dialog's yes button is what finishes the
        // activity.
        new GridAdsDialog(this).showDialog();
    }
}
