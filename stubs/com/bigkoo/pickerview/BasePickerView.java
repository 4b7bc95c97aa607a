// Stand-in for PickerView 3.x (com.bigkoo.pickerview), which no registry serves: a dialog with a title bar
// (cancel, title, submit) over a row of NumberPicker wheels, built on the Android framework.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

abstract class BasePickerView {
    static class Style {
        final Context context;
        String title = "";
        String submitText = "确定";
        int titleBgColor = Color.LTGRAY;
        int cancelColor = Color.BLUE;
        int submitColor = Color.BLUE;

        Style(Context context) {
            this.context = context;
        }
    }

    final Dialog dialog;
    final LinearLayout wheels;

    BasePickerView(Style style) {
        Context context = style.context;
        // A plain Dialog holds the picker in this stub. The library's picker by default is laid
        // over the activity's content from the bottom instead of opening a dialog window, so
        // isShowing here only reflects this dialog.
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(style.titleBgColor);
        TextView cancel = button(context, "取消", style.cancelColor);
        TextView title = button(context, style.title, Color.BLACK);
        final TextView submit = button(context, style.submitText, style.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit(v);
            }
        });
    }

    private static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(dialog.getContext());
        wheel.setWrapSelectorWheel(false);
        wheels.addView(wheel);
        return wheel;
    }

    abstract void onSubmit(View submit);

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
