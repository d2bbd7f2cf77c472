package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's notification compat under its shrunk name: ab.d is the real
 * NotificationCompat.Builder, ab.e an extender that may change a builder before it builds.
 */
public class ab {

    public static class d extends NotificationCompat.Builder {

        public d(Context context, String channelId) {
            super(context, channelId);
        }

        /** Sets the accent colour. */
        public d e(int color) {
            setColor(color);
            return this;
        }
    }

    public interface e {
        d a(d builder);
    }
}
