/*
 * A focusable image used as a marker: it forwards draw, focus, touch and key events to one
 * MarkerListener, which decides how the marker moves. Press and drag report the raw screen x
 * coordinate. Left and right D-pad keys report a step that grows while a key is held and returns
 * to 1 after any key-up. The listener is attached after construction through setListener.
 */
package video.audio.masp.converter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Focusable marker image that reports touch and key input to its listener.
 */
public class MarkerView extends ImageView {

    /**
     * The x passed with press and drag is a raw screen coordinate; the x passed with the left and
     * right keys is a step count.
     */
    public interface MarkerListener {

        void onMarkerDraw();

        void onMarkerFocused(MarkerView markerView);

        void onMarkerDragged(MarkerView markerView, float x);

        void onMarkerPressed(MarkerView markerView, float x);

        void onMarkerReleased(MarkerView markerView);

        void onMarkerKeyUp();

        void onMarkerLeftKey(MarkerView markerView, int x);

        void onMarkerRightKey(MarkerView markerView, int x);

        void onMarkerSelected(MarkerView markerView);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being focusable lets D-pad keys reach onKeyDown and lets a touch take focus through
        // requestFocus.
        setFocusable(true);
        repeatCount = 0;
        listener = null;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Called after the image draws, so the listener is notified on every redraw.
        if (listener != null)
            listener.onMarkerDraw();
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){
        // Only gaining focus is reported; losing it goes straight to the superclass.
        if (gainFocus && listener != null) {
            listener.onMarkerFocused(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down, auto-repeats included, adds one; with integer division the step is 1 for
        // counts 1 to 5, 2 from 6 (6/2+1=4, root 2) and 3 from 16 (16/2+1=9).
        repeatCount++;
        // Step grows with how long the key has been held
        int n = (int) Math.sqrt(repeatCount / 2 + 1);

        if (listener != null) {
            // The D-pad's left, right and center keys are handled here. Other keys, or any key
            // with no listener, fall through to the superclass.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerLeftKey(this, n);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerRightKey(this, n);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerSelected(this);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up resets the step for the next press, and the listener hears it even for keys
        // onKeyDown passed on.
        repeatCount = 0;
        if (listener != null) {
            listener.onMarkerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus first means onMarkerFocused fires before onMarkerPressed when the
                // marker was not already focused.
                requestFocus();
                listener.onMarkerPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDragged(this, event.getRawX());
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture's move
        // and up events.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * Number of key-down events since the last key-up; sets the step size.
     */
    private int repeatCount;
    private MarkerListener listener;
}
