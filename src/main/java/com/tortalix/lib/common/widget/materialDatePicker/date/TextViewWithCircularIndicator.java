/*
 * Draws a filled circle in the accent color behind the text while the indicator flag is set, and
 * uses the same flag for the view's selected state and its content description. The flag only
 * changes a field, so it takes effect on the next draw pass. The selected state picks the white
 * entry of the color list built by setAccentColor, so the text switches to white over the circle.
 */
package com.tortalix.lib.common.widget.materialDatePicker.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tortalix.lib.common.R;

/**
 * A text view which, when its indicator is enabled, draws a filled circle in the accent color behind
 * the text, indicating that the text has been selected.
 */
public class TextViewWithCircularIndicator extends AppCompatTextView {

    private final String selectedDescription;

    private boolean indicatorShown;

    private int accentColor;

    Paint paint = new Paint();

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        accentColor = ContextCompat.getColor(context, R.color.mdtp_accent_color);
        Resources res = context.getResources();
        selectedDescription = res.getString(R.string.mdtp_item_is_selected);

        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setColor(accentColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
    }

    /**
     * ColorStateList uses the first state set that matches, so the order here matters: pressed
     * gives the accent color, then selected gives white, and the empty set matches any state and
     * must stay last as the default. The default is white when the accent text is dark, otherwise
     * black.
     */
    public void setAccentColor(int accentColor, boolean accentTextColorDark) {
        this.accentColor = accentColor;
        paint.setColor(this.accentColor);
        int[][] stateSet = {{android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}};
        int textColorDefaultNormal = accentTextColorDark ? Color.WHITE : Color.BLACK;
        int[] colors = {accentColor, Color.WHITE, textColorDefaultNormal};
        setTextColor(new ColorStateList(stateSet, colors));
    }

    public void drawIndicator(boolean drawCircle) {
        indicatorShown = drawCircle;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The radius comes from the shorter side so the circle fits. For example, a 40x30 view
        // gets radius 15, centred at (20, 15).
        int radius = Math.min(width, height) / 2;
        if (indicatorShown) {
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        }
        // Setting the selected state here ties the text color to the indicator before the text is
        // drawn over the circle.
        setSelected(indicatorShown);
        super.onDraw(canvas);
    }

    @SuppressLint("GetContentDescriptionOverride")
    // Extends View, not ViewGroup
    @Override
    public CharSequence getContentDescription() {
        CharSequence itemText = getText();
        if (indicatorShown) {
            // The selected description is a format string that the item text is inserted into.
            return String.format(selectedDescription, itemText);
        }
        return itemText;
    }
}
