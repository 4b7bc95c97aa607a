/*
 * Declares a visit-tip row that inflates the ease_row_sbysvisit layout and looks up its
 * business-type, message, avatar and photo views. onSetUpView and onBubbleClick leave those views
 * untouched, so the row shows the layout's own content.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

public class EaseSbysVisitTips extends EaseChatRow {
    private LinearLayout linearLayout;
    private TextView tvMessage;
    private ImageView mIvUserhead;
    private ImageView mIvPhoto;
    private TextView mTvBussType;
    private View mView;
    private Context mContext;

    public EaseSbysVisitTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        mContext = context;
    }

    @Override
    protected void onInflatView() {
        mView = inflater.inflate(
                R.layout.ease_row_sbysvisit, this);
    }

    @Override
    protected void onFindViewById() {
        // Each lookup must run after onInflatView has attached the layout to this row, because
        // findViewById searches this view's children.
        mTvBussType = ((TextView) findViewById(R.id.tv_busstype));
        tvMessage = ((TextView) findViewById(R.id.msg));
        mIvUserhead = ((ImageView) findViewById(R.id.iv_userhead));
        mIvPhoto = ((ImageView) findViewById(R.id.ivPhoto));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
