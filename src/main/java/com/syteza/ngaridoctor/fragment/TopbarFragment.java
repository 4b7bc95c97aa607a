/*
 * Builds a screen's title bar from a TopbarParam. init stores the param and getLayoutResource
 * picks the layout from it. initView then applies each value that is set to the view found by id.
 * A value of 0 or null counts as not set and leaves the layout's default. The public setters
 * change the same views later and do nothing when the layout lacks the view. Click handling covers
 * the four standard ids and any custom right view.
 */
package com.syteza.ngaridoctor.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * The title bar of a screen. The screen hands it a TopbarParam (layout, title, left and right
 * icons or texts); taps on left, title, right and righttext go to the screen's handle (a title
 * that opens help, such as 服务包's and 电子处方's). The layout holds
 * the views title, left, right and righttext (an ImageView left shows leftId, a TextView left
 * shows leftId beside leftText).
 */
public class TopbarFragment extends SysFragment {
    /**
     * An empty default, so a bar that never receives a param has layout id 0 and falls back to the
     * plain layout.
     */
    private TopbarParam param = new TopbarParam();
    /** The bar itself, for screens that add a view (e.g. a help icon) to it. */
    public View container;

    /**
     * In every field, 0 or null means "not set", so a colour of exactly 0 cannot be applied
     * through the param.
     */
    public static class TopbarParam extends SysFragment.SysFragmentParam {
        private String text;
        private int textColor;
        /**
         * Applied in pixels, not sp.
         */
        private int titleTextSize;
        private int backgroundColor;
        private int leftId;
        private String leftText;
        private int leftTextColor;
        /**
         * Used only when leftText is set, since the enabled state is applied only together with
         * the text.
         */
        private boolean leftTextEnabled = true;
        private int rightId;
        private String rightText;
        private int rightTextColor;
        private boolean rightTextEnabled = true;
        /**
         * Put in the right view's place in its parent, with the right view hidden.
         */
        private View rightView;

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setLeftId(int leftId) {
            this.leftId = leftId;
        }

        public void setLeftText(String leftText) {
            this.leftText = leftText;
        }

        public void setLeftTextColor(int leftTextColor) {
            this.leftTextColor = leftTextColor;
        }

        public void setLeftTextEnabled(boolean leftTextEnabled) {
            this.leftTextEnabled = leftTextEnabled;
        }

        public void setRightId(int rightId) {
            this.rightId = rightId;
        }

        public void setRightText(String rightText) {
            this.rightText = rightText;
        }

        public void setRightTextColor(int rightTextColor) {
            this.rightTextColor = rightTextColor;
        }

        public void setRightTextEnabled(boolean rightTextEnabled) {
            this.rightTextEnabled = rightTextEnabled;
        }

        public void setRightView(View rightView) {
            this.rightView = rightView;
        }
    }

    @Override
    protected void init(Object param) {
        // Any other argument, null included, keeps the current param.
        if (param instanceof TopbarParam) {
            this.param = (TopbarParam) param;
        }
    }

    @Override
    public int getLayoutResource() {
        // A bar declared in a layout whose screen gives no param shows the plain bar.
        return param.getLayoutId() != 0 ? param.getLayoutId() : R.layout.fragment_bar_top_1;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the null check, so container is null when there is no root view.
        this.container = rootView;
        if (rootView == null) {
            return;
        }
        if (param.backgroundColor != 0) {
            rootView.setBackgroundColor(param.backgroundColor);
        }
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(param.text);
            if (param.textColor != 0) {
                title.setTextColor(param.textColor);
            }
            if (param.titleTextSize != 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, param.titleTextSize);
            }
        }
        View left = getLeftView();
        // leftId becomes the image of an ImageView, or the left drawable of a TextView.
        if (left instanceof ImageView && param.leftId != 0) {
            ((ImageView) left).setImageResource(param.leftId);
        } else if (left instanceof TextView && param.leftId != 0) {
            ((TextView) left).setCompoundDrawablesWithIntrinsicBounds(param.leftId, 0, 0, 0);
        }
        // The left view's text, colour and enabled state apply only when leftText is given.
        if (left instanceof TextView && param.leftText != null) {
            ((TextView) left).setText(param.leftText);
            if (param.leftTextColor != 0) {
                ((TextView) left).setTextColor(param.leftTextColor);
            }
            left.setEnabled(param.leftTextEnabled);
        }
        View right = findViewById(R.id.right);
        // The icon is made visible only when rightId is set, so a layout that hides it keeps it
        // hidden otherwise.
        if (right instanceof ImageView && param.rightId != 0) {
            ((ImageView) right).setImageResource(param.rightId);
            right.setVisibility(View.VISIBLE);
        }
        if (right != null && param.rightView != null && right.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) right.getParent();
            // Inserting at the right view's index puts the custom view where the right view was,
            // and the right view is then hidden.
            parent.addView(param.rightView, parent.indexOfChild(right));
            right.setVisibility(View.GONE);
            // the page's own right view reaches its handler as topbar_rightView
            param.rightView.setId(R.id.topbar_rightView);
            setClickableItems(param.rightView);
        }
        TextView rightText = getRightTextView();
        // The text view is shown, with the given text, colour and enabled state, only when
        // rightText is set.
        if (rightText != null && param.rightText != null) {
            rightText.setText(param.rightText);
            rightText.setVisibility(View.VISIBLE);
            rightText.setEnabled(param.rightTextEnabled);
            if (param.rightTextColor != 0) {
                rightText.setTextColor(param.rightTextColor);
            }
        }
        setClickableItems(R.id.left, R.id.title, R.id.right, R.id.righttext);
    }

    public View getLeftView() {
        return findViewById(R.id.left);
    }

    /** The bar's right control: its text where the screen gives one, else its icon. */
    public View getRightView() {
        // Decided by param.rightText when called, not by which view is visible; after setRightText
        // on a bar whose param had no text, this still returns the icon.
        return findViewById(param.rightText != null ? R.id.righttext : R.id.right);
    }

    public TextView getRightTextView() {
        return findViewById(R.id.righttext);
    }

    public void setTitle(String text) {
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(text);
        }
    }

    public void setTitleVisibility(int visibility) {
        View title = findViewById(R.id.title);
        if (title != null) {
            title.setVisibility(visibility);
        }
    }

    public void setLeftText(String text) {
        View left = getLeftView();
        if (left instanceof TextView) {
            ((TextView) left).setText(text);
        }
    }

    /**
     * Shows the text view but keeps its current enabled state and colour.
     */
    public void setRightText(String text) {
        TextView rightText = getRightTextView();
        if (rightText != null) {
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
        }
    }

    public void setBarColor(int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * False uses GONE, so the hidden view also gives up its space in the bar.
     */
    public void setViewVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setViewEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }
}
