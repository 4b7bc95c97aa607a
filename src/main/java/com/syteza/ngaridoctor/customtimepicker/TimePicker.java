/*
 * The Builder collects the context, listener, field flags, starting date and period index. build
 * creates the wheel view and its AlertDialog once, and show only displays that dialog. Only the
 * confirm button reports a choice, reading the date and period from the wheel at tap time. Cancel
 * closes the dialog without calling the listener.
 */
package com.syteza.ngaridoctor.customtimepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a day and a part of it; the pick goes to the TimeSelectListener.
 */
public class TimePicker {
    private final AlertDialog dialog;

    public interface TimeSelectListener {
        void onTimeSelect(Date date, View v, SZXWheelTime.SZX szx);
    }

    private TimePicker(final Builder builder) {
        final SZXWheelTime wheel = new SZXWheelTime(builder.context, builder.type, builder.date, builder.selectedIndex);
        dialog = new AlertDialog.Builder(builder.context)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The wheel view itself is passed as the View argument.
                        builder.listener.onTimeSelect(wheel.getDate(), wheel, wheel.getSZX());
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final TimeSelectListener listener;
        /**
         * The wheel view reads only the first three flags (year, month and day), and all three are
         * shown by default.
         */
        private boolean[] type = {true, true, true, false, false, false};
        /**
         * Defaults to the moment the Builder is created, not the moment build runs.
         */
        private Calendar date = Calendar.getInstance();
        /**
         * Defaults to 0, the first period.
         */
        private int selectedIndex;

        public Builder(Context context, TimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public TimePicker build() {
            return new TimePicker(this);
        }
    }
}
