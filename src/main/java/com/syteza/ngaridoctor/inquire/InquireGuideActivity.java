/*
 * Shows a service guide whose title, help icon, visible sections and commit button depend on
 * guideType, read from the "type" extra set by start. Types 0 and -1 send a commit to the
 * certificate check, 1 opens simple setup, 2 shows a pending-review button, and 3 hides the button
 * and help icon. The activity is registered on EventBus while alive; an InquireGuideDocStauts
 * event switches the screen to type 2 by rerunning initViews.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.event.InquireGuideDocStauts;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import de.greenrobot.event.EventBus;

@Route(path = "/inquire/guide")
public class InquireGuideActivity extends SysFragmentActivity implements View.OnClickListener {
  
  /**
   * Defaults to 0 when the intent has no "type" extra.
   */
  private int guideType;
  private TextView typeTitle;
  private ImageView typeImage;
  private TextView advantageTitle;
  private ImageView advantageImage;
  private TextView stepTitle;
  private ImageView stepImage;
  private TextView flowTitle;
  private ImageView flowImage;
  private Button commitButton;
  /**
   * initViews can run again from onEventMainThread; this flag keeps the help icon from being added
   * to the action bar twice.
   */
  private boolean helpIconAdded;
  
  public static void start(Context context, int type) {
    Intent intent = new Intent(context, InquireGuideActivity.class);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }
  
  @Override
  public void resloveIntent(Intent intent) {
    super.resloveIntent(intent);
    guideType = intent.getIntExtra("type", 0);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_inquire_guide);
    initViews();
    EventBus.getDefault().register(this);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
  
  private void showHelp() {
    InquireHelpActivity.start(this);
  }
  
  private void initViews() {
    // Type 3 serves as the service introduction and gets its own title; every other type uses the
    // plain consult title.
    if (guideType != 3) {
      mHintView.getActionBar().setTitle("咨询");
    } else {
      mHintView.getActionBar().setTitle("咨询服务介绍");
    }
    ImageView imageView = new ImageView(this);
    imageView.setImageResource(R.drawable.ngr_inquire_question);
    // The help icon opens InquireHelpActivity, which itself opens type 3, so the icon is left off
    // in that mode.
    if (guideType != 3 && !helpIconAdded) {
      helpIconAdded = true;
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      params.setMargins(DensityUtils.dp2px(30.0F), 0, 0, 0);
      imageView.setLayoutParams(params);
      mHintView.getActionBar().addView(imageView);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showHelp();
        }
      });
    }
    
    typeTitle = (TextView) findViewById(R.id.tvTypeTitle);
    typeImage = (ImageView) findViewById(R.id.imageView1);
    advantageTitle = (TextView) findViewById(R.id.tvAdvantageTitle);
    advantageImage = (ImageView) findViewById(R.id.imageView2);
    stepTitle = (TextView) findViewById(R.id.tvStepTitle);
    stepImage = (ImageView) findViewById(R.id.imageView3);
    flowTitle = (TextView) findViewById(R.id.tvFlowTitle);
    flowImage = (ImageView) findViewById(R.id.imageView4);
    commitButton = (Button) findViewById(R.id.btnCommit);
    commitButton.setOnClickListener(this);
    
    // Type 0 (and any value not listed, such as -1) keeps every section and the layout's button
    // text. Types 1 and 2 hide the step and flow parts and relabel the button, and type 2 also
    // lightens its background.
    if (guideType != 0) {
      if (this.guideType == 2) {
        commitButton.setText("认证信息已提交\n审核中…");
        commitButton.setBackgroundColor(Color.parseColor("#94D5FF"));
        flowTitle.setVisibility(View.GONE);
        stepTitle.setVisibility(View.GONE);
        stepImage.setVisibility(View.GONE);
        flowImage.setVisibility(View.GONE);
      } else if (this.guideType == 1) {
        commitButton.setText("开通咨询服务");
        flowTitle.setVisibility(View.GONE);
        stepTitle.setVisibility(View.GONE);
        stepImage.setVisibility(View.GONE);
        flowImage.setVisibility(View.GONE);
      } else if (this.guideType == 3) {
        commitButton.setVisibility(View.GONE);
      }
    }
    
  }
  
  @Override
  public void onClick(View arg0) {
    int id = arg0.getId();
    if (id == R.id.btnCommit) {
      // For types 0 and -1 only the certificate check runs: on failure it returns, and on success
      // nothing further happens here. Types 2 and 3 do nothing on commit.
      if (this.guideType == 0 || this.guideType == -1) {
        if (!DoctorUiHelper.checkCertificate(getActivity())) {
          return;
        }
      } else if (this.guideType == 1) {
        SimpleSetActivity.startGuideIn(this, true);
      }
    }
  }
  
  /**
   * Submitting certification moves the screen into the pending state and rebuilds it; the views
   * hidden or relabelled earlier are updated again by the type 2 branch.
   */
  public void onEventMainThread(InquireGuideDocStauts event) {
    this.guideType = 2;
    initViews();
  }
}
