/*
 * Help screen for invoicing: sets the layout and title, then shows a contact line in the phone
 * view with part of it highlighted.
 */
package com.syteza.ngaridoctor.remoteclinic.invoice;

import android.os.Bundle;
import android.text.SpannableString;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.HighlightUtils;
import com.syteza.ngaridoctor.remoteclinic.R;

/**
 * 开票-开票帮助
 */
@Route(path = "/remoteclinic/invoice_help")
public class InvoiceHelpActivity extends SysFragmentActivity {

    private TextView phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_invoice_help);
        mHintView.getActionBar().setTitle("开票帮助");

        phoneView = (TextView) findView(R.id.tv_help_phone);

        // HighlightUtils.highlight receives the secondary text color, the whole line, and the
        // leading prompt as the part to mark.
        SpannableString phoneString =  HighlightUtils.highlight(getResources().getColor(R.color.ngr_textColorSecondary),
                "如需遇问题请致电 400-555-0100", "如需遇问题请致电");
        phoneView.setText(phoneString);
    }
}
