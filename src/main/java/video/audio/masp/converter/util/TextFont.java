/*
 * A text view that applies a typeface loaded from a bundled asset font. All three constructors go
 * through setCustomFont, and the font is applied only when XML attributes are passed. The
 * code-only constructor passes null, so views built that way keep the default typeface.
 */
package video.audio.masp.converter.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import video.audio.masp.converter.AppResources;

public class TextFont extends AppCompatTextView {


    public TextFont(Context context) {
        super(context);
        setCustomFont(null);
    }

    public TextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(attrs);
    }

    public TextFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(attrs);
    }


    private void setCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleables.MyMainTextView);
            // The font file is loaded from the app's assets folder again for each view built from
            // XML.
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "autoradiographic rg.ttf");
            setTypeface(customFont);
            // Recycling returns the TypedArray to the framework, so it must not be read after this
            // call.
            a.recycle();
        }
    }
}
