/*
 * Trims an MP3 file by whole frames and saves the part without re-encoding. onCreate reads the
 * whole file into memory, and readFrames indexes every Layer III frame into parallel arrays of
 * offset, length and cumulative start time. Two markers hold frame indices (startFrame inclusive,
 * endFrame exclusive) that drags and arrow keys change through moveMarker, which clamps them and
 * redraws. updateMarkers maps frame indices to pixel offsets over the track's width, so it runs
 * again on every layout change. save builds a range, asks for a kind, and write copies the
 * selected frames' bytes into a file in that kind's folder.
 */
package converter.audio.masp.converter.mp3.converter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import video.audio.masp.converter.R;
import video.audio.masp.converter.config.AppConfig;
import video.audio.masp.converter.time.TimeRange;
import video.audio.masp.converter.view.MarkerView;

/**
 * Cuts a part out of the MP3 file that the intent's data names. The file is read frame by frame
 * (MPEG audio Layer III headers), two markers set the first frame and the frame after the last,
 * and Save writes those frames, as they are, into a new file in the folder of the chosen kind.
 */
public class EditAudioActivity extends AppCompatActivity implements MarkerView.MarkerListener {
    /**
     * The dialog's labels; their order must match the folders array in save, which is indexed by
     * the tapped item.
     */
    private static final String[] KINDS = {"Music", "Alarm", "Notification", "Ringtone"};
    /** Layer III bitrates in kbit/s by header index: MPEG-1, then MPEG-2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /** MPEG-1 sample rates by header index; MPEG-2 halves them and MPEG-2.5 quarters them. */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * The whole file; empty when it can't be read, which leaves no frames and makes onCreate close
     * the activity.
     */
    private byte[] data;
    /**
     * Byte offset of each frame in data, filled by readFrames; frameLengths holds the matching
     * byte counts.
     */
    private int[] frameOffsets;
    private int[] frameLengths;
    /** Start time of each frame in ms; the extra last entry is the file's length. */
    private double[] frameStartMs;
    private int frameCount;
    /**
     * Index of the first selected frame; endFrame is the index after the last, so endFrame equal
     * to frameCount selects up to the file's end.
     */
    private int startFrame;
    private int endFrame;
    /**
     * Touch x and marker frame at the press; a drag is measured from these, not from the last
     * move, so rounding doesn't add up over many move events.
     */
    private float pressX;
    private int pressFrame;

    private View track;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startTime;
    private TextView endTime;
    private EditText saveName;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The intent's data string is taken as a file path, not resolved as a content URI.
        File file = new File(getIntent().getData().toString());
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            data = new byte[0];
        }
        readFrames();
        if (frameCount == 0) {
            Toast.makeText(this, "Not an MP3 file: " + file.getName(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_audio);
        ((TextView) findViewById(R.id.tvEditFileName)).setText(file.getName());
        ((TextView) findViewById(R.id.tvEditLength)).setText("Length: " + formatTime(frameStartMs[frameCount]));
        track = findViewById(R.id.flTrack);
        startMarker = (MarkerView) findViewById(R.id.markerStart);
        endMarker = (MarkerView) findViewById(R.id.markerEnd);
        startTime = (TextView) findViewById(R.id.tvStartTime);
        endTime = (TextView) findViewById(R.id.tvEndTime);
        saveName = (EditText) findViewById(R.id.etSaveName);
        saveName.setText(file.getName().replaceFirst("\\.[^.]*$", "") + "_edit");
        startMarker.setListener(this);
        endMarker.setListener(this);
        // The selection starts as the whole file: startFrame keeps its default of 0.
        endFrame = frameCount;
        track.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // Before the first layout the track's width is 0, so markers placed then sit at
                // the left; this call puts them in place once widths are known.
                updateMarkers();
            }
        });
        updateMarkers();
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /** Finds each frame after an ID3v2 tag, if any; bytes that start no frame are skipped. */
    private void readFrames() {
        int pos = 0;
        // The length check keeps the reads of bytes 6 to 9 inside the array.
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag's 10-byte header ends with its size, 7 bits a byte.
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
        }
        ArrayList<double[]> frames = new ArrayList<>();
        // Four bytes must remain for a header; a candidate whose length would run past the end is
        // not taken, and the scan moves on one byte.
        while (pos + 4 <= data.length) {
            double[] frame = frameAt(pos);
            if (frame != null && pos + frame[0] <= data.length) {
                frames.add(new double[]{pos, frame[0], frame[1]});
                // After a valid frame the scan jumps to the byte after it, so bytes inside a frame
                // are never tested as headers.
                pos += (int) frame[0];
            } else {
                pos++;
            }
        }
        frameCount = frames.size();
        frameOffsets = new int[frameCount];
        frameLengths = new int[frameCount];
        frameStartMs = new double[frameCount + 1];
        for (int i = 0; i < frameCount; i++) {
            frameOffsets[i] = (int) frames.get(i)[0];
            frameLengths[i] = (int) frames.get(i)[1];
            // Durations add up, so frameStartMs[i] is where frame i begins; for 300 frames of
            // 26.12 ms the last entry is 7836.7 ms, shown as 7.84 s.
            frameStartMs[i + 1] = frameStartMs[i] + frames.get(i)[2];
        }
    }

    /** The length in bytes and the duration in ms of the Layer III frame whose header is at pos, or null. */
    private double[] frameAt(int pos) {
        int b1 = data[pos + 1] & 0xFF;
        int b2 = data[pos + 2] & 0xFF;
        // Version 3 is MPEG-1, 2 MPEG-2, 0 MPEG-2.5 and 1 reserved; layer 1 is Layer III.
        int version = (b1 >> 3) & 3;
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        // Rejects anything but an 11-bit sync, a known version, Layer III, a bitrate index from 1
        // to 14 and a rate index from 0 to 2; free-format frames (index 0) are not taken.
        if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || ((b1 >> 1) & 3) != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        // The shift halves the rate for MPEG-2 and quarters it for MPEG-2.5, e.g. index 2 with
        // MPEG-2 gives 32000 >> 1 = 16000 Hz.
        int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int samples = version == 3 ? 1152 : 576;
        int bitrate = BITRATES[version == 3 ? 0 : 1][bitrateIndex] * 1000;
        // Bytes = samples / 8 × bits per second / rate, plus one byte when the padding bit is set.
        // For MPEG-1, 128 kbit/s and 44100 Hz: 144 × 128000 / 44100 = 417 after integer division;
        // for MPEG-2, 64 kbit/s and 16000 Hz: 72 × 64000 / 16000 = 288.
        int length = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
        return new double[]{length, samples * 1000.0 / sampleRate};
    }

    private static String formatTime(double ms) {
        return String.format(Locale.US, "%.2f s", ms / 1000);
    }

    private int trackSpan() {
        // The span a marker's left edge can move over; the floor of 1 keeps the divisions in
        // onMarkerDragged from dividing by zero before layout.
        return Math.max(1, track.getWidth() - startMarker.getWidth());
    }

    private void updateMarkers() {
        // A marker's offset is its frame's share of the span: frame 150 of 300 on a 600-pixel span
        // sits at 300 pixels.
        startMarker.setTranslationX((float) trackSpan() * startFrame / frameCount);
        endMarker.setTranslationX((float) trackSpan() * endFrame / frameCount);
        startTime.setText(formatTime(frameStartMs[startFrame]));
        endTime.setText(formatTime(frameStartMs[endFrame]));
    }

    /** Moves the marker to the frame, kept on the track and the start never past the end. */
    private void moveMarker(MarkerView marker, int frame) {
        if (marker == startMarker) {
            // The start is kept from 0 to endFrame and the end from startFrame to frameCount, so
            // the markers can meet but never cross.
            startFrame = Math.max(0, Math.min(frame, endFrame));
        } else {
            endFrame = Math.max(startFrame, Math.min(frame, frameCount));
        }
        updateMarkers();
    }

    private int frameOf(MarkerView marker) {
        return marker == startMarker ? startFrame : endFrame;
    }

    private void save() {
        final TimeRange range = new TimeRange();
        range.setLabel(saveName.getText().toString());
        // The range holds frame indices, not times; write reads them back to index frameOffsets.
        range.setStart(startFrame);
        range.setEnd(endFrame);
        // Equal markers select nothing; the toast asks for a wider selection and no dialog opens.
        if (!range.isNonEmpty()) {
            Toast.makeText(this, "Nothing selected: move the end marker past the start", Toast.LENGTH_LONG).show();
            return;
        }
        final String[] folders = {AppConfig.musicDirectory, AppConfig.alarmsDirectory,
                AppConfig.notificationsDirectory, AppConfig.ringtonesDirectory};
        new AlertDialog.Builder(this).setTitle("Save as").setItems(KINDS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                write(range, new File(folders[which], range.getLabel() + ".mp3"));
            }
        }).show();
    }

    private void write(TimeRange range, File file) {
        // Creates the kind's folder if needed; an existing file of the same name is overwritten by
        // the stream.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Only frame bytes are copied, in order, so an ID3 tag and any bytes skipped between
            // frames are left out of the new file.
            for (int i = range.getStart(); i < range.getStart() + range.getLength(); i++) {
                out.write(data, frameOffsets[i], frameLengths[i]);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Couldn't save " + file.getName(), Toast.LENGTH_LONG).show();
            // On failure the activity stays open so the user can try another name or kind.
            return;
        }
        Toast.makeText(this, "Saved " + file.getPath(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onMarkerPressed(MarkerView marker, float x) {
        pressX = x;
        pressFrame = frameOf(marker);
    }

    @Override
    public void onMarkerDragged(MarkerView marker, float x) {
        // Pixels become frames by the same ratio updateMarkers uses: dragging half the span over
        // 300 frames moves the marker 150 frames from where it was pressed.
        moveMarker(marker, pressFrame + Math.round((x - pressX) * frameCount / trackSpan()));
    }

    @Override
    public void onMarkerLeftKey(MarkerView marker, int step) {
        // The step comes from the marker view; moveMarker clamps the result, so a press at either
        // limit changes nothing.
        moveMarker(marker, frameOf(marker) - step);
    }

    @Override
    public void onMarkerRightKey(MarkerView marker, int step) {
        moveMarker(marker, frameOf(marker) + step);
    }

    // The markers' positions change only by dragging and the left and right keys, so focus,
    // release, key-up, the centre key and drawing need nothing here.
    @Override
    public void onMarkerDraw() {
    }

    @Override
    public void onMarkerFocused(MarkerView marker) {
    }

    @Override
    public void onMarkerReleased(MarkerView marker) {
    }

    @Override
    public void onMarkerKeyUp() {
    }

    @Override
    public void onMarkerSelected(MarkerView marker) {
    }
}
