package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's text view under its shrunk name: the real
 * AppCompatTextView.
 */
public class ac extends AppCompatTextView {

    public ac(Context context) {
        super(context);
    }

    public ac(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ac(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
