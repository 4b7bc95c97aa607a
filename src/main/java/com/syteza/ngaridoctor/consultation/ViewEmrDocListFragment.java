/*
 * Read-only fragment whose layout and condition-text line limit come from a ViewEmrDocListParam
 * given to init. initView then caps the patient-condition text at that limit.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.res.AppResources;

/**
 * 只读的病历资料列表：布局和病情描述的最多行数由所在页面的参数给出。
 */
public class ViewEmrDocListFragment extends SysFragment {

    public static class ViewEmrDocListParam extends SysFragment.SysFragmentParam {
        /**
         * Primitive int, so it is 0 unless setMaxLines is called.
         */
        private int maxLines;

        public int getMaxLines() {
            return maxLines;
        }

        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }
    }

    /**
     * Unlimited until init copies the param's value in.
     */
    private int maxLines = Integer.MAX_VALUE;

    @Override
    protected void init(Object param) {
        // The param must be a ViewEmrDocListParam; any other type throws ClassCastException.
        ViewEmrDocListParam p = (ViewEmrDocListParam) param;
        // Sets the inherited layout id from the param.
        layoutId = p.getLayoutId();
        maxLines = p.getMaxLines();
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView conditionText = findViewById(AppResources.id.tv_patient_condition);
        // Layouts without the condition view are left unchanged.
        if (conditionText != null) {
            conditionText.setMaxLines(maxLines);
        }
    }
}
