// Stand-in for the alert dialog of com.yanzhenjie (alertdialog, not served; named a_2 as the app's code
// calls it): a builder over the Android framework's AlertDialog.
package com.yanzhenjie.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a_2 {
    /** newBuilder(context) */
    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;

        Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** setTitle */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setTitle */
        public Builder a(int title) {
            builder.setTitle(title);
            return this;
        }

        /** setCancelable */
        public Builder a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** setMessage */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setMessage */
        public Builder b(int message) {
            builder.setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setPositiveButton */
        public Builder a(int text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public Builder b(int text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** show */
        public AlertDialog b() {
            return builder.show();
        }
    }
}
