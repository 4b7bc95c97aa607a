/*
 * Opened through a URI, this activity takes the custom_content query parameter, passes it to
 * XgActionHandler.handleAction when non-empty, and finishes in both cases, so it shows no lasting
 * screen.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.nnzhys.R;

public class NotifyTransferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_transfer);
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        String customContent = uri.getQueryParameter("custom_content");
        // Missing or empty content just closes the activity without handling anything.
        if (StringUtils.isEmpty(customContent)) {
            finish();
        } else {
            //按照规则处理
            XgActionHandler.handleAction(this, customContent);
            finish();
        }
    }
}
