/*
 * Gives the MyMainTextView styleable array a constant of the app's own.
 */
package video.audio.masp.converter;

/** The app's resources that the code names through constants of its own. */
public class AppResources {

    public static class Styleables {
        public static final int[] MyMainTextView = R.styleable.MyMainTextView;
    }
}
