/*
 * Shows the consult operation guide from its layout under a hint action bar with a fixed title;
 * start launches it with no extras.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;

public class InquireOptionGuideActivity extends SysFragmentActivity {
  
  public static void start(Context context) {
    Intent intent = new Intent(context, InquireOptionGuideActivity.class);
    context.startActivity(intent);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_option_guide);
    mHintView.getActionBar().setTitle("咨询服务操作指导");
  }
}
