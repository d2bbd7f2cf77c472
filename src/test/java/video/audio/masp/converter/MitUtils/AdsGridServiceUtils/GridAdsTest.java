/*
 * Robolectric tests of the grid ads on the launcher screen and in its exit dialog, against an
 * AdsService run in the test on a fixed local port. Each test writes an ads file of tab-separated
 * name, package and icon lines, starts the service, then waits on real network answers while
 * running the main looper. A listener on the app's shared request queue counts finished ads
 * requests; the count runs across a whole test, so each wait compares against a running total.
 * Assertions check the cells, the store intents, the reported counts and the dialog's visibility
 * and buttons.
 */
package video.audio.masp.converter.MitUtils.AdsGridServiceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adsservice.AdsService;
import video.audio.masp.converter.R;
import video.audio.masp.converter.activity.SplashActivity;

/** The grid ads of SplashActivity and of its exit dialog, against the ads stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class GridAdsTest {
    /**
     * The key the service counts a download report under, script name and parameters, in the same
     * form as the click keys asserted below.
     */
    private static final String DOWNLOAD = "updatedownloadcount.php {packagename=video.audio.masp.converter}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AdsService service;
    private int adsAnswered;

    /** Starts the ads stand-in on the port of the app's ads_service_url setting. */
    private void serve(String... ads) throws Exception {
        // Copies the launcher icon as icon.png beside the ads file, so entries naming icon.png
        // load a real image.
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), folder.getRoot().toPath().resolve("icon.png"));
        File file = folder.newFile("ads.tsv");
        Files.write(file.toPath(), String.join("\n", ads).getBytes());
        service = new AdsService(file, 47613);
    }

    @Before
    public void countAdsAnswers() {
        // The queue belongs to the application object, so it also counts requests sent by
        // activities built later in the same test.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("getad.php")) {
                adsAnswered++;
            }
        });
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round runs the main looper so
        // Volley's answers, delivered there, reach the listeners.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserting after the loop makes a timeout fail the test instead of passing on.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the exit dialog with back, and waits until the ads service has answered it. */
    private Dialog exitDialog(SplashActivity splash, int answers) throws InterruptedException {
        splash.onBackPressed();
        waitFor(() -> adsAnswered == answers);
        return ShadowDialog.getLatestDialog();
    }

    private static String threeApps(int i) {
        return "App " + i + "\tpkg.app" + i + "\ticon.png";
    }

    @Test
    public void splashGridShowsTheAdsAndATapReportsAndOpensTheStorePage() throws Exception {
        serve(threeApps(1), threeApps(2), threeApps(3));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        GridView grid = splash.findViewById(R.id.gvSplashAds);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // A fresh cell is built so the test can watch its icon load without the grid's own
        // recycling.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("App 2", ((TextView) cell.findViewById(R.id.txt_ads_name)).getText());
        waitFor(() -> ((ImageView) cell.findViewById(R.id.img_ads_icon)).getDrawable() != null);

        grid.performItemClick(cell, 1, 1);
        assertEquals("market://details?id=pkg.app2", shadowOf(splash).getNextStartedActivity().getDataString());
        waitFor(() -> service.counts.containsKey("updatecount.php {clickedpackagename=pkg.app2, frompackagename=video.audio.masp.converter}"));
    }

    @Test
    public void exitDialogShowsTheAdsAndItsButtonsCloseItOrFinish() throws Exception {
        serve(threeApps(1), threeApps(2), threeApps(3));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two answers: one for the screen's loader and one for the dialog.
        Dialog dialog = exitDialog(splash, 2);
        GridView grid = dialog.findViewById(R.id.ads_gridview);
        assertTrue(grid.isShown() && dialog.findViewById(R.id.layout_adstext).isShown());
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals("market://details?id=pkg.app3", shadowOf(splash).getNextStartedActivity().getDataString());
        waitFor(() -> service.counts.containsKey("updatecount.php {clickedpackagename=pkg.app3, frompackagename=video.audio.masp.converter}"));
        // The download count went once, though both the loader and the dialog ran.
        assertEquals(1, (int) service.counts.get(DOWNLOAD));

        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        // The no button closes the dialog and leaves the screen open.
        assertFalse(dialog.isShowing() || splash.isFinishing());
        splash.onBackPressed();
        // A second back press builds a new dialog; its yes button both closes it and finishes the
        // screen.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertFalse(again.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noAdsNoNetworkOrABrokenEntryShowWhatTheResponseHolds() throws Exception {
        serve(threeApps(1), "App 2\tpkg.app2", threeApps(3));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // An entry without its icon ends the list: the entries before it are shown.
        GridView grid = exitDialog(splash, 2).findViewById(R.id.ads_gridview);
        // Only App 1 comes before the broken entry, so one cell is shown.
        assertEquals(1, grid.getAdapter().getCount());

        Files.write(folder.getRoot().toPath().resolve("ads.tsv"), new byte[0]);
        // With the ads file emptied, the third answer has no entries and the dialog hides both the
        // grid and its heading.
        Dialog none = exitDialog(splash, 3);
        assertFalse(none.findViewById(R.id.ads_gridview).isShown() || none.findViewById(R.id.layout_adstext).isShown());
        GridView splashGrid = Robolectric.setupActivity(SplashActivity.class).findViewById(R.id.gvSplashAds);
        // The new screen's answer is the fourth; with no entries the loader never sets an adapter.
        waitFor(() -> adsAnswered == 4);
        assertNull(splashGrid.getAdapter());

        // With no active network the test does not wait for any answer before checking the dialog.
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash.onBackPressed();
        Dialog offline = ShadowDialog.getLatestDialog();
        // A dialog still opens offline, as a new instance, but without the ads grid.
        assertTrue(offline.isShowing() && offline != none);
        assertFalse(offline.findViewById(R.id.ads_gridview).isShown());
    }
}
