/*
 * Robolectric tests of the MP3 editor. Each test writes a file into the app folder, starts the
 * activity with that file's path as intent data, then drives it as a user would: dragging markers
 * with touch events, pressing arrow keys, and saving through the button and the kind dialog.
 * Assertions read the shown times, toasts, the saved file's bytes and whether the activity is
 * finishing.
 */
package converter.audio.masp.converter.mp3.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import video.audio.masp.converter.R;
import video.audio.masp.converter.TestFiles;
import video.audio.masp.converter.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class EditAudioActivityTest {

    private static EditAudioActivity open(String name, byte[] data) throws Exception {
        File file = TestFiles.write(TestFiles.appFolder(), name, data);
        // The path is passed as the data string because the activity reads that string as a file
        // path; setup runs the lifecycle through resume.
        return Robolectric.buildActivity(EditAudioActivity.class, new Intent(Intent.ACTION_EDIT, Uri.parse(file.getPath()))).setup().get();
    }

    public static String text(EditAudioActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** Drags the marker by dx pixels; a span is the width of the track that a marker can take. */
    public static void drag(EditAudioActivity editor, int marker, float spans) {
        View view = editor.findViewById(marker);
        // The same span the activity divides by, so 0.5 span maps to half the frames and -1 span
        // pulls a marker to its lower limit.
        float dx = spans * (editor.findViewById(R.id.flTrack).getWidth() - view.getWidth());
        // Down at 0 and move to dx make the drag relative to the press point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    /** Saves the selection under the name, as the kind at that index of the dialog. */
    public static void save(EditAudioActivity editor, String name, int kind) {
        ((TextView) editor.findViewById(R.id.etSaveName)).setText(name);
        editor.findViewById(R.id.btnSave).performClick();
        // Running the main looper's pending work lets the dialog show before one of its items is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, kind, kind);
    }

    private static void key(View marker, int keyCode) {
        marker.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        marker.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void markersFollowDragAndKeysAndStayOnTheTrackInOrder() throws Exception {
        // MPEG-1 Layer III at 128 kbit/s and 44.1 kHz: 417-byte frames of 26.12 ms.
        EditAudioActivity editor = open("song.mp3", TestFiles.mp3(300, 0xFB, 0x90, 417));
        assertEquals("song.mp3", text(editor, R.id.tvEditFileName));
        // 300 frames × 26.12 ms = 7836.7 ms, rounded to 7.84 s.
        assertEquals("Length: 7.84 s", text(editor, R.id.tvEditLength));
        drag(editor, R.id.markerStart, 0.5f);
        // Half the span is 150 of 300 frames, and frame 150 starts at 3918 ms.
        assertEquals("3.92 s", text(editor, R.id.tvStartTime));

        View end = editor.findViewById(R.id.markerEnd);
        key(end, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The end is already at frameCount, so the right key is clamped and the time stays at the
        // file's length.
        assertEquals("7.84 s", text(editor, R.id.tvEndTime));
        key(end, KeyEvent.KEYCODE_DPAD_LEFT);
        // One frame back: frame 299 starts at 7810.5 ms, shown as 7.81 s.
        assertEquals("7.81 s", text(editor, R.id.tvEndTime));

        drag(editor, R.id.markerEnd, -1);
        // The end is pulled down as far as it may go and stops at the start marker's 3.92 s,
        // leaving an empty selection for the next save.
        assertEquals("3.92 s", text(editor, R.id.tvEndTime));
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Nothing selected: move the end marker past the start", ShadowToast.getTextOfLatestToast());
        drag(editor, R.id.markerStart, -1);
        // Once the end sits at the start, the start can only move left; pulled all the way it
        // reaches frame 0.
        assertEquals("0.00 s", text(editor, R.id.tvStartTime));
    }

    @Test
    public void refusesAFileWithoutMp3Frames() throws Exception {
        // The text holds no 0xFF sync byte, so no frame is found and the activity toasts and
        // finishes.
        EditAudioActivity editor = open("notes.mp3", "no audio here".getBytes());
        assertEquals("Not an MP3 file: notes.mp3", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void readsMpeg2FramesAfterAnId3TagAndSavesThemAsTheyAre() throws Exception {
        // An ID3v2 tag of 10 bytes whose body looks like a frame header, then MPEG-2 Layer III
        // at 64 kbit/s and 16 kHz: 288-byte frames of 36 ms.
        byte[] tag = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 0, 0, 0, 0, 0, 0};
        byte[] frames = TestFiles.mp3(100, 0xF3, 0x88, 288);
        byte[] file = Arrays.copyOf(tag, tag.length + frames.length);
        System.arraycopy(frames, 0, file, tag.length, frames.length);
        // The tag's size bytes give 10, so the scan starts at byte 20 and never reads the
        // header-like bytes inside the tag.
        EditAudioActivity editor = open("voice.mp3", file);
        // 100 frames × 36 ms = 3600 ms.
        assertEquals("Length: 3.60 s", text(editor, R.id.tvEditLength));

        // Index 1 is Alarm, matching the folders order in save.
        save(editor, "voice_alarm", 1);
        // Equality with the frames alone shows that the tag was dropped and every frame was copied
        // unchanged.
        assertArrayEquals(frames, Files.readAllBytes(new File(AppConfig.alarmsDirectory, "voice_alarm.mp3").toPath()));
        assertTrue(editor.isFinishing());
    }
}
