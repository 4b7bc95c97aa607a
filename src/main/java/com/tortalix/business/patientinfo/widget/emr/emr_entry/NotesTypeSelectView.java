/*
 * Row that only displays a text value: it inflates its own layout and has one setter that writes
 * into the inflated text view. It has no click handling of its own, so any choosing of the value
 * happens outside this view.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tortalix.business.patientinfo.R;

/**
 * 所有的文字选择内容的View
 */
public class NotesTypeSelectView extends RelativeLayout {

    private AppCompatTextView typeText;

    public NotesTypeSelectView(Context context) {
        super(context);
        initView(context);
    }

    public NotesTypeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotesTypeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_notes_type_select, this);
        // Looked up once here; every constructor runs initView, so typeText is set before
        // setSelectNotesType can be called.
        typeText = findViewById(R.id.tv_notes_type);
    }

    /**
     * 进行本一行内容的设置
     * @param selectNotesType
     */
    public void setSelectNotesType(String selectNotesType) {
        typeText.setText(selectNotesType);
    }
}
