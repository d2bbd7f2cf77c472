/*
 * Robolectric tests that drive MyCreationActivity's list of audio files. setUp writes three audio
 * files, one of them in a sub-folder, plus a text file into the app folder, registers
 * RecordingProvider for the media authority and starts the activity. The helpers find a file's row
 * by its index in AppConfig.pathList, open that row's options dialog and pick an entry, then run
 * the main looper so that dialogs and posted work take effect. Every scanned file resolves to
 * SCANNED, so the ringtone, contact, share and notification tests can compare against one Uri.
 */
package video.audio.masp.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import converter.audio.masp.converter.mp3.converter.ChooseContactActivity;
import converter.audio.masp.converter.mp3.converter.EditAudioActivity;
import converter.audio.masp.converter.mp3.converter.EditAudioActivityTest;
import video.audio.masp.converter.activity.SplashActivity;
import video.audio.masp.converter.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCreationActivityTest.ScanningMediaScanner.class)
public class MyCreationActivityTest {
    /**
     * ScanningMediaScanner hands this Uri back for every scan, whatever the file.
     */
    private static final Uri SCANNED = Uri.parse("content://media/external/audio/media/7");
    private ActivityController<MyCreationActivity> controller;
    private MyCreationActivity activity;
    private ListView list;
    private File song;
    /**
     * The media store's provider; setting a notification tone inserts its row here.
     */
    private RecordingProvider media;

    /** The device's media scanner: it calls back with the content Uri of the scanned file. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back at once on the calling thread with the first path only; other paths and
            // the mime types are ignored.
            callback.onScanCompleted(paths[0], SCANNED);
        }
    }

    @Before
    public void setUp() throws Exception {
        // appFolder empties the folder first, so files from an earlier test don't show in this
        // one's list.
        File folder = TestFiles.appFolder();
        song = TestFiles.write(folder, "a.mp3", new byte[]{1});
        // Checks that the listing descends into sub-folders.
        TestFiles.write(folder, "music/b.wav", new byte[]{1});
        TestFiles.write(folder, "c.m4a", new byte[]{1});
        // Not audio, so the listing test expects it left out.
        TestFiles.write(folder, "notes.txt", new byte[]{1});
        // Registered before the activity starts, so the activity's media queries and inserts reach
        // RecordingProvider.
        media = Robolectric.setupContentProvider(RecordingProvider.class, MediaStore.AUTHORITY);
        // setup() runs create, start, resume and makes the activity visible, so the list is filled
        // before a test reads it.
        controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.lvMyCreation);
    }

    private View row(String name) {
        // The index comes from AppConfig.pathList, which the activity fills. The path is built
        // from song's folder, so a name may carry a sub-folder, as in music/b.wav.
        return list.getAdapter().getView(AppConfig.pathList.indexOf(new File(song.getParent(), name).getPath()), null, list);
    }

    private static Dialog latestDialog() {
        // Runs queued main-looper tasks first, so that a dialog shown from one of them counts as
        // the latest.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the row's options dialog. */
    private void option(String name, int which) {
        // The ivSetAsRingtone icon opens the options list; the tests use entry 0 edit, 1 play, 2
        // ringtone, 3 contact and 4 notification.
        row(name).findViewById(R.id.ivSetAsRingtone).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The entry's position is passed as both position and id.
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void allowWriteSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid. MODE_ALLOWED lets the ringtone and
        // notification entries write settings; MODE_ERRORED sends them to the settings screen
        // instead.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    /** The player is freed and no progress update is left to run. */
    private static void assertReleased(MediaPlayer player) {
        // END is the state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, a zero next task time means no delayed task is left on the main looper, so
        // the progress updater has stopped rescheduling itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheAudioFilesOfEverySubFolderWithABanner() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvFileName)).getText().toString());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("a.mp3", "b.wav", "c.m4a"), names);
        // The banner is the AdView, which shows the text "Ad".
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.banner_adView)).getText());
        // Opening the screen again lists each file once.
        assertEquals(3, Robolectric.setupActivity(MyCreationActivity.class).<ListView>findViewById(R.id.lvMyCreation).getCount());
    }

    @Test
    public void labelsCarryTheAssetFont() {
        Typeface font = ((TextView) row("a.mp3").findViewById(R.id.tvFileName)).getTypeface();
        ShadowTypeface.FontDesc description = ((ShadowTypeface) org.robolectric.shadow.api.Shadow.extract(font)).getFontDescription();
        // The family name is the asset font's file name.
        assertEquals("autoradiographic rg.ttf", description.getFamilyName());
    }

    @Test
    public void backLayoutAndBackKeyReturnToSplash() {
        activity.findViewById(R.id.llBackForMyCreation).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MyCreationActivity other = Robolectric.setupActivity(MyCreationActivity.class);
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(SplashActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playDialogShowsTimesSeeksAndCloseStops() {
        // Every player reports a length of 180000 ms (3:00) and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        option("a.mp3", 1);
        Dialog dialog = latestDialog();
        MyCreationActivity.CreationAdapter adapter = (MyCreationActivity.CreationAdapter) list.getAdapter();
        // The play entry starts playback straight away; the adapter owns the player.
        assertTrue(adapter.player.isPlaying());
        assertEquals("a.mp3", ((TextView) dialog.findViewById(R.id.tvFileName)).getText());
        assertEquals("3:00", ((TextView) dialog.findViewById(R.id.tvsongTotalDurationLabel)).getText());

        // 45.1 s of looper time lets the update due at the 45 s mark run: 45000 of 180000 ms is 25
        // percent and shows as 0:45.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(45100));
        SeekBar seekBar = dialog.findViewById(R.id.songProgressBar);
        assertEquals(25, seekBar.getProgress());
        assertEquals("0:45", ((TextView) dialog.findViewById(R.id.tvsongCurrentDurationLabel)).getText());

        // setProgress from code does not end a drag, so onStopTrackingTouch is called by hand. 50
        // percent of 180000 ms is 90000 ms.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, adapter.player.getCurrentPosition());

        dialog.findViewById(R.id.tvClose).performClick();
        assertFalse(adapter.player.isPlaying());
        assertFalse(dialog.isShowing());
        assertReleased(adapter.player);

        // Leaving the screen while a file plays frees that player too.
        option("a.mp3", 1);
        // Tearing the activity down must release the player opened just above.
        controller.pause().stop().destroy();
        assertReleased(adapter.player);
    }

    @Test
    public void aFileThatCannotBePlayedShowsNoDialog() {
        // setDataSource with this file's path Uri now throws IOException in the shadow.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(song.getPath())), new IOException("unreadable"));
        // A device's player refuses to start unprepared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        option("a.mp3", 1);
        // The last dialog shown is still the options list.
        assertTrue(latestDialog() instanceof AlertDialog);
        assertEquals("Can't play this file", ShadowToast.getTextOfLatestToast());
        // A player that failed to load is still released.
        assertReleased(((MyCreationActivity.CreationAdapter) list.getAdapter()).player);
    }

    @Test
    public void editSavesTheChosenPartAsANewFileThatMyCreationLists() throws Exception {
        // 300 frames of 417 bytes, 125100 bytes in all.
        byte[] mp3 = TestFiles.mp3(300, 0xFB, 0x90, 417);
        Files.write(song.toPath(), mp3);
        option("a.mp3", 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        EditAudioActivity editor = Robolectric.buildActivity(EditAudioActivity.class, edit).setup().get();
        assertEquals("a.mp3", EditAudioActivityTest.text(editor, R.id.tvEditFileName));
        // Moving the start marker a third of the way in drops the first 100 frames.
        EditAudioActivityTest.drag(editor, R.id.markerStart, 1 / 3f);
        EditAudioActivityTest.save(editor, "cut", 3);

        File saved = new File(AppConfig.ringtonesDirectory, "cut.mp3");
        // The saved file holds frames 100 to 299, bytes 41700 to 125100.
        assertArrayEquals(Arrays.copyOfRange(mp3, 100 * 417, 300 * 417), Files.readAllBytes(saved.toPath()));
        // A fresh activity scans the folders again, so its pathList must now include the saved
        // ringtone.
        Robolectric.setupActivity(MyCreationActivity.class);
        assertTrue(AppConfig.pathList.contains(saved.getPath()));
    }

    @Test
    public void assignToContactSetsOnlyThePickedContactsRingtone() {
        RecordingProvider contacts = Robolectric.setupContentProvider(RecordingProvider.class, ContactsContract.AUTHORITY);
        // The chooser's contact list comes from these rows, queried through RecordingProvider.
        contacts.rows = new MatrixCursor(new String[]{"_id", "display_name"});
        contacts.rows.addRow(new Object[]{11, "Ann"});
        contacts.rows.addRow(new Object[]{12, "Bob"});
        contacts.rows.addRow(new Object[]{13, "Cy"});
        option("a.mp3", 3);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, chooser).setup().get();
        ((ListView) choose.findViewById(R.id.lvContacts)).performItemClick(null, 1, 12);

        // RecordingProvider records each update as values, selection and args. A single entry
        // shows that only Bob's row changed, with custom_ringtone set to the scanned Uri.
        assertEquals(Arrays.asList("custom_ringtone=" + SCANNED + " where _id=? 12"), contacts.updated);
        assertEquals("Ringtone assigned to Bob", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void playTimesUseWholeSeconds() {
        // TimeUtils is an inner class, so it needs the activity instance.
        MyCreationActivity.TimeUtils times = activity.new TimeUtils();
        // 3725000 ms is 1 h 2 min 5 s; seconds are padded to two digits, hours and minutes are
        // not.
        assertEquals("1:2:05", times.formatTime(3725000));
        // 125400 ms drops to 125 whole seconds; 50 percent of that is 62 in integer maths, which
        // gives 62000.
        assertEquals(62000, times.progressToMillis(50, 125400));
        // Under a second the percentage divides 0 by 0, which gives 0.
        assertEquals(0, times.toProgressPercent(500, 900));
    }

    @Test
    public void shareConfirmsThenSendsTheScannedFileWithTheShareText() {
        row("a.mp3").findViewById(R.id.ivShare).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        // Nothing is sent until the dialog is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        yes(confirm);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SCANNED, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the app's name, " Created By : " and its store link.
        assertEquals(AppConfig.appName + " Created By : " + AppConfig.appStoreUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteRemovesTheFileAndItsRowAndToastsWhenNoneIsLeft() {
        // row() looks each index up again, because pathList shrinks with every delete.
        for (String name : new String[]{"a.mp3", "c.m4a", "music/b.wav"}) {
            File file = new File(song.getParent(), name);
            row(name).findViewById(R.id.ivDelete).performClick();
            yes((AlertDialog) latestDialog());
            assertFalse(file.exists());
            assertFalse(AppConfig.pathList.contains(file.getPath()));
        }
        assertEquals(0, list.getAdapter().getCount());
        // The toast comes only after the last row is gone.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneAndNotificationAskForWriteSettingsWhenNotGranted() {
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        option("a.mp3", 2);
        // Without the permission, the ringtone entry opens the system screen for granting it.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        option("a.mp3", 4);
        // The notification entry inserts nothing into the media store before the permission is
        // granted.
        assertEquals(0, media.inserted.size());
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void ringtoneAndNotificationSetTheSoundsWhenGranted() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        option("a.mp3", 2);
        // The ringtone setting is the scanned Uri, as a string.
        assertEquals(SCANNED.toString(), Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());

        option("a.mp3", 4);
        // The notification entry inserts a media row with the file path and is_notification set.
        assertEquals(song.getPath(), media.inserted.get(0).getAsString("_data"));
        assertEquals(true, media.inserted.get(0).getAsBoolean("is_notification"));
        String sound = Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        // RecordingProvider appends the insert count, so the first insert returns a Uri ending in
        // /1.
        assertTrue(sound, sound.endsWith("/audio/media/1"));
        assertEquals("Ringtone set as message tone successfully", ShadowToast.getTextOfLatestToast());
    }
}
