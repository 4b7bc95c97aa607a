/*
 * Renders each FeedBackDetailBean as a timeline row with its creation time and process text,
 * drawing the first row in one text colour and the rest in another. bindReplyView attaches a
 * layout-change listener to the content text. Whenever the bottom edge of that text moves, the
 * listener resizes the divider line on the next global layout to a fixed spacing plus the
 * content's measured height. The listener is kept as a tag on the content view, so a recycled row
 * drops the old listener before it adds a new one. Row clicks reach an onItemClick that does
 * nothing.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.FeedBackDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于随访反馈的adapter
 */

public class FeedbackDetialAdapter<T> extends BaseRecyclerViewAdapter implements BaseRecyclerViewAdapter.OnItemClickListener {
    /**
     * These three fields are reassigned on every bind, so they only hold the views of the last row
     * bound.
     */
    private TextView replyTimeView;
    private TextView replyView;
    private View spaceView;
    private Context context;

    @Override
    public ArrayList bindDataToView(VH vh, int position, Object data) {
        // Casts every item to FeedBackDetailBean, so a list holding any other type throws
        // ClassCastException here.
        return bindReplyView(vh, position, ((FeedBackDetailBean) data));
    }

    public FeedbackDetialAdapter(Context context, List<FeedBackDetailBean> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;
        setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(View view, int position, Object data) {

    }

    public ArrayList<Integer> bindReplyView(VH vh, final int position, FeedBackDetailBean feedBackDetailBean) {
        replyTimeView = (TextView) vh.getView(R.id.tv_reply_time);
        replyView = (TextView) vh.getView(R.id.tv_reply);
        spaceView = vh.getView(R.id.view_space);
        final TextView contentView = (TextView) vh.getView(R.id.tv_reply_content);
        final View dividerView = vh.getView(R.id.divider);
        String createTime = DateUtils.format(feedBackDetailBean.createDate, "");
        replyTimeView.setText(createTime);
        contentView.setText(feedBackDetailBean.processText);
        // A recycled view still carries the listener from its previous bind under this tag key.
        // Removing it stops listeners from piling up and stops stale rows from resizing the
        // divider.
        Object previousListener = contentView.getTag(R.id.tv_reply_content);
        if (previousListener instanceof View.OnLayoutChangeListener) {
            contentView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) previousListener);
        }
        View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Only a change in the text's bottom edge starts a resize, so layout passes that
                // leave the bottom in place are ignored.
                if (bottom != oldBottom) {
                    if (position == getData().size() - 1) {
                        // Waits for the next global layout so that contentView.getHeight()
                        // reflects the newly measured text.
                        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The divider is 1dp wide and as tall as space_160 plus the
                                // content height. For example, if space_160 resolves to 320px and
                                // the content measures 90px, the divider is 410px tall.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(1.0f), AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_160) + contentView.getHeight());
                                // The left margin comes from space_26, and the BELOW rule places
                                // the line under item_action in the RelativeLayout.
                                params.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                                params.addRule(RelativeLayout.BELOW, R.id.item_action);
                                dividerView.setLayoutParams(params);
                                dividerView.setTag(true);
                                // Removes itself so the resize runs once per layout change and not
                                // on every later global layout.
                                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    } else {
                        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(1.0f), AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_160) + contentView.getHeight());
                                params.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(R.dimen.space_26), 0, 0, 0);
                                params.addRule(RelativeLayout.BELOW, R.id.item_action);
                                dividerView.setLayoutParams(params);
                                dividerView.setTag(true);
                                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                }
            }
        };
        // Stored under the content view's id as the tag key, so the next bind of this view can
        // find it and remove it.
        contentView.setTag(R.id.tv_reply_content, layoutListener);
        contentView.addOnLayoutChangeListener(layoutListener);
        // Position 0 shows the spacer and uses #323232 for all three texts; every other position
        // hides the spacer and uses #818181. Both branches set each value, so a recycled row never
        // keeps the other branch's look.
        if (position == 0) {
            spaceView.setVisibility(View.VISIBLE);
            replyTimeView.setTextColor(Color.parseColor("#323232"));
            replyView.setTextColor(Color.parseColor("#323232"));
            contentView.setTextColor(Color.parseColor("#323232"));
        } else {
            spaceView.setVisibility(View.GONE);
            replyTimeView.setTextColor(Color.parseColor("#818181"));
            replyView.setTextColor(Color.parseColor("#818181"));
            contentView.setTextColor(Color.parseColor("#818181"));
        }
        return null;
    }
}
