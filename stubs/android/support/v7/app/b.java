package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's alert dialog under its shrunk name: b.a is a builder that
 * hands on to the real android.support.v7.app.AlertDialog.Builder.
 */
public class b {

    public static class a extends AlertDialog.Builder {

        public a(Context context) {
            super(context);
        }

        /** Sets the title. */
        public a a(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** Sets the message. */
        public a b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** Shows the items as single-choice list; checkedItem -1 checks none. */
        public a a(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        /** The positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** The negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog b() {
            return create();
        }

        /** Creates and shows the dialog. */
        public AlertDialog c() {
            return show();
        }
    }
}
