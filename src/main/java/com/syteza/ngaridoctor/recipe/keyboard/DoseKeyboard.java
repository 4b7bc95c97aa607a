/*
 * Shows a popup grid of twelve buttons at the bottom of the activity and types into whichever
 * EditText was last passed to show. Each press edits that field at the cursor: digits insert, the
 * point inserts at most once, and the delete key removes one character.
 */
package com.syteza.ngaridoctor.recipe.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

/**
 * A number pad for the dose field: digits, the decimal point, delete and done, shown at the
 * bottom of the screen in place of the system keyboard.
 */
public class DoseKeyboard {
    /**
     * With three columns the keys fill four rows: 1 2 3, 4 5 6, 7 8 9, then point, 0 and delete.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "⌫"};
    private final Activity activity;
    private PopupWindow popup;
    private EditText target;

    public DoseKeyboard(Activity activity) {
        this.activity = activity;
    }

    public void show(EditText editText) {
        target = editText;
        // The grid and popup are built once, on the first call, and then reused; later calls only
        // change the target.
        if (popup == null) {
            GridLayout grid = new GridLayout(activity);
            grid.setColumnCount(3);
            grid.setBackgroundColor(0xFFE0E0E0);
            // Each button takes a third of the screen width, so three columns span it.
            int width = activity.getResources().getDisplayMetrics().widthPixels / 3;
            for (final String key : KEYS) {
                Button button = new Button(activity);
                button.setText(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = width;
                grid.addView(button, params);
            }
            popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!popup.isShowing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void press(String key) {
        if (target == null) {
            return;
        }
        Editable text = target.getText();
        // The selection start is -1 when the field has no cursor; clamping makes the key act at
        // the start of the text.
        int start = Math.max(target.getSelectionStart(), 0);
        if ("⌫".equals(key)) {
            if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (!(".".equals(key) && text.toString().contains("."))) {
            text.insert(start, key);
        }
    }
}
