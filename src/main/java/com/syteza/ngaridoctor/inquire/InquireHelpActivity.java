/*
 * Offers four help actions from button taps: the service introduction (guide type 3), the
 * operation guide, consult settings, and a call to the service phone. Settings open only after
 * DoctorUiHelper.checkCertificate returns true. The call button first shows Config.servicePhone in
 * a dialog that cannot be cancelled by tapping outside, so the user must choose call or cancel.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

public class InquireHelpActivity extends SysFragmentActivity implements View.OnClickListener {
  private Button introduceButton;
  private Button optionsGuideButton;
  private Button setButton;
  private Button callButton;
  
  public static void start(Context context) {
    Intent intent = new Intent(context, InquireHelpActivity.class);
    context.startActivity(intent);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_inquire_help);
    mHintView.getActionBar().setTitle("咨询使用帮助");
    initViews();
  }
  
  private void initViews() {
    introduceButton = (Button) findViewById(R.id.btnIntroduce);
    optionsGuideButton = (Button) findViewById(R.id.btnOptionsGuide);
    setButton = (Button) findViewById(R.id.btnSet);
    callButton = (Button) findViewById(R.id.btnCall);
    introduceButton.setOnClickListener(this);
    optionsGuideButton.setOnClickListener(this);
    setButton.setOnClickListener(this);
    callButton.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View arg0) {
    int id = arg0.getId();
    if (id == R.id.btnIntroduce) {
      // Type 3 makes InquireGuideActivity show the introduction without a commit button or help
      // icon.
      InquireGuideActivity.start(this, 3);
    } else if (id == R.id.btnOptionsGuide) {
      InquireOptionGuideActivity.start(this);
    } else if (id == R.id.btnSet) {
      if (DoctorUiHelper.checkCertificate(this)) {
        SimpleSetActivity.start(this);
      }
    } else if (id == R.id.btnCall) {
      CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
      builder.setMessage(Config.servicePhone);
      // Both buttons dismiss the dialog themselves; the positive one dials Config.servicePhone
      // first.
      builder.setCancelable(false).setPositiveButton(R.string.ngr_inquire_call, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          AppUtils.callPhone(InquireHelpActivity.this, Config.servicePhone);
          arg0.dismiss();
        }
      });
      builder.setNegativeButton(R.string.ngr_inquire_cancel, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
          arg0.dismiss();
        }
      }).create().show();
    }
  }
  
}
