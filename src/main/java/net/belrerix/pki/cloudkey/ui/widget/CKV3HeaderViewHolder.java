/*
 * Wraps a header layout: newInstance finds the title text, the back area and an optional
 * right-hand button and icon, and the setters attach click handlers, the icon, visibility and the
 * title. Only the title and back views are required. If either is missing, the thrown exception is
 * caught and printed, and null is returned.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.R;

public final class CKV3HeaderViewHolder {

    private View rootView;
    private TextView titleText;
    private View backButton;
    public View mViewBtnRight;
    public ImageView mRightImageView;

    private CKV3HeaderViewHolder() {

    }

    public static CKV3HeaderViewHolder newInstance(@NonNull
        final View rootView) {
        final CKV3HeaderViewHolder holder = new CKV3HeaderViewHolder();
        try {
            holder.rootView = rootView;
            holder.titleText = (TextView) holder.rootView.findViewById(R.id.txt_title);
            holder.backButton = holder.rootView.findViewById(R.id.layout_back);

            // The right-hand views are not checked, so the right-side setters need layout_right
            // and iv_layout_right_icon to exist in the layout.
            holder.mViewBtnRight = holder.rootView.findViewById(R.id.layout_right);
            holder.mRightImageView = (ImageView) holder.rootView
                .findViewById(R.id.iv_layout_right_icon);

            if (holder.titleText == null || holder.backButton == null) {
                throw new Exception("Invalid View");
            }
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setBackPressOnClick(View.OnClickListener onClick) {
        this.backButton.setOnClickListener(onClick);
    }

    public void setRightPressOnClick(View.OnClickListener onClick) {
        this.mViewBtnRight.setOnClickListener(onClick);
    }

    public void setRightViewIcon(int resId) {
        this.mRightImageView.setImageResource(resId);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden right button also frees its space in the
     * layout.
     */
    public void setRightVisable(boolean isVisable) {

        if (isVisable) {
            this.mViewBtnRight.setVisibility(View.VISIBLE);
        } else {
            this.mViewBtnRight.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

}
