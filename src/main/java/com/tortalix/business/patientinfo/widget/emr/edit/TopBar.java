/*
 * Inflates a top bar with four buttons and passes each click to the matching ActionListener method
 * by comparing the clicked view's id. Each button gets its own TopBarClickListener, but all four
 * share the bar's single listener, which can be set or replaced at any time after construction.
 * Until a listener is set, clicks are ignored.
 */
package com.tortalix.business.patientinfo.widget.emr.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tortalix.business.patientinfo.R;

public class TopBar extends FrameLayout {
    /**
     * Every id here must exist in the inflated layout, because init calls findViewById on each one
     * without a null check. Each id also needs a matching branch in TopBarClickListener, or clicks
     * on that button do nothing.
     */
    private static final int[] actionIds = new int[]{R.id.iv_back, R.id.iv_submit, R.id.iv_go_back, R.id.iv_go_forward};
    private ActionListener actionListener;

    public interface ActionListener {
        void onBack();

        void onSubmit();

        void onGoBack();

        void onGoForward();
    }

    public TopBar(Context context) {
        super(context);
        init(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_edit_emr_top, this);
        for (int id : actionIds) {
            findViewById(id).setOnClickListener(new TopBarClickListener());
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    final class TopBarClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The listener is read at click time rather than captured in init, so setting it after
            // construction still takes effect.
            if (actionListener == null) return;
            if (v.getId() == R.id.iv_back) {
                actionListener.onBack();
                return;
            }
            if (v.getId() == R.id.iv_submit) {
                actionListener.onSubmit();
                return;
            }
            if (v.getId() == R.id.iv_go_back) {
                actionListener.onGoBack();
                return;
            }
            if (v.getId() == R.id.iv_go_forward) {
                actionListener.onGoForward();
                return;
            }
        }
    }

}
