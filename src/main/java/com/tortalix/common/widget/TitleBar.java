/*
 * A title bar with a back icon, a centred title and a right-hand text, built from one layout and
 * styled by attributes read once at construction. The lightMode flag picks one of two colour and
 * back-icon schemes; optional icons are placed before or after the title or right text according
 * to their position attributes. One click listener serves all three children: the back icon
 * finishes the host Activity unless the ActionListener intercepts it, and the title and right text
 * only notify the listener. The right text is made visible whenever an icon or text is set on it.
 */
package com.tortalix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.common.R;
import com.tortalix.common.utils.ResourceUtil;

public class TitleBar extends FrameLayout {

    private TextView titleText;
    private TextView rightText;

    // 标题文字前/后图标位置(0: 左, 1: 右)
    private int titleIconPos;

    // 右侧文字前/后图标位置(0: 左, 1: 右)
    private int rightIconPos;

    private ActionListener actionListener;

    public TitleBar(Context context) {
        super(context);
        initView(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        final boolean lightMode;
        String title;
        int titleIcon, titleIconPadding, rightIcon, rightIconPadding;
        String rightText;
        try {
            lightMode = ta.getBoolean(R.styleable.TitleBar_lightMode, false);

            title = ta.getString(R.styleable.TitleBar_titleText);

            // -1 means no icon was given; it is checked below before any drawable is loaded.
            titleIcon = ta.getResourceId(R.styleable.TitleBar_titleIcon, -1);
            // The title icon defaults to after the text (1) and the right icon to before it (0).
            titleIconPos = ta.getInt(R.styleable.TitleBar_titleIconPos, 1);
            titleIconPadding = ta.getDimensionPixelSize(R.styleable.TitleBar_titleTextIconPadding, 0);

            rightIcon = ta.getResourceId(R.styleable.TitleBar_rightIcon, -1);
            rightIconPos = ta.getInt(R.styleable.TitleBar_rightIconPos, 0);
            // This local String shadows the field of the same name, so for the rest of this method
            // the TextView is reached as this.rightText or TitleBar.this.rightText.
            rightText = ta.getString(R.styleable.TitleBar_rightText);
            rightIconPadding = ta.getDimensionPixelSize(R.styleable.TitleBar_rightTextIconPadding, 0);
        } finally {
            ta.recycle();
        }

        FrameLayout titleLayout = (FrameLayout) findViewById(R.id.fl_title);
        ImageView leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_center);
        this.rightText = (TextView) findViewById(R.id.tv_right);

        // lightMode
        if (lightMode) {
            titleLayout.setBackgroundColor(ResourceUtil.getColor(context, R.styleable.ColorStyle_whiteBackground));
            leftIcon.setImageResource(R.drawable.ic_chevron_left_black_48dp);
            titleText.setTextColor(ResourceUtil.getAttributes(context, R.attr.colorPrimary));
            TitleBar.this.rightText.setTextColor(ResourceUtil.getAttributes(context, R.attr.colorPrimary));
        } else {
            titleLayout.setBackgroundColor(ResourceUtil.getAttributes(context, R.attr.colorPrimary));
            leftIcon.setImageResource(R.drawable.ic_chevron_left_white_48dp);
            titleText.setTextColor(ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorPrimaryLight));
            TitleBar.this.rightText.setTextColor(ResourceUtil.getTextColor(context, R.styleable.TextStyle_textColorPrimaryLight));
        }

        // title icon
        titleText.setCompoundDrawablePadding(titleIconPadding);
        // The padding is set before the icon is attached, so it applies as soon as the icon
        // appears.
        if (titleIcon != -1) {
            setTitleImageResource(titleIcon);
        }

        // right icon
        TitleBar.this.rightText.setCompoundDrawablePadding(rightIconPadding);
        if (rightIcon != -1) {
            setRightImageResource(rightIcon);
        }

        // right text
        if (!TextUtils.isEmpty(rightText)) {
            // Only non-empty text is applied, since setRightText also makes the view visible.
            setRightText(rightText);
        }

        titleText.setText(title);

        // clickListener is a field initializer, which runs before any constructor body, so it is
        // already set here.
        leftIcon.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
        TitleBar.this.rightText.setOnClickListener(clickListener);
    }

    public void setTitleImageResource(int resId) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; otherwise the icon would have no size.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Positions other than 0 or 1 leave the text's drawables unchanged.
        if (titleIconPos == 0) {
            titleText.setCompoundDrawables(drawable, null, null, null);
        } else if (titleIconPos == 1) {
            titleText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setRightImageResource(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (rightIconPos == 0) {
            rightText.setCompoundDrawables(drawable, null, null, null);
        } else if (rightIconPos == 1) {
            rightText.setCompoundDrawables(null, null, drawable, null);
        }

        rightText.setVisibility(VISIBLE);
    }

    /**
     * Makes the right text visible even when the text is empty, leaving a visible view that still
     * takes clicks.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on a view that is GONE are ignored.
            if (v.getVisibility() == View.GONE) {
                return;
            }

            if (v.getId() == R.id.iv_left) {
                // With no listener, or when leftClick returns false, the host is finished; the
                // context must then be an Activity or the cast throws.
                if (actionListener == null || !actionListener.leftClick()) {
                    ((Activity) getContext()).finish();
                }
            } else if (v.getId() == R.id.tv_center) {
                if (actionListener != null) {
                    actionListener.titleClick();
                }
            } else if (v.getId() == R.id.tv_right) {
                if (actionListener != null) {
                    actionListener.rightClick();
                }
            }

        }
    };


    public interface ActionListener {
        // 左侧Btn事件，返回true表示拦截
        boolean leftClick();

        void titleClick();

        void rightClick();
    }

    /**
     * 简单实现，不拦截left事件
     */
    public static class ActionListenerImpl implements ActionListener {

        @Override
        public boolean leftClick() {
            // 默认不拦截Left按钮的点击事件
            return false;
        }

        @Override
        public void titleClick() {

        }

        @Override
        public void rightClick() {

        }
    }
}
