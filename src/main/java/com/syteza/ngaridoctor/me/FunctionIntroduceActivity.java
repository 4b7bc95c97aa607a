/*
 * Shows an introduction page for one app feature, chosen by the MainIndex passed to start. The
 * page fills a head section and two or three item sections with images and strings, plus a
 * certification button. resloveIntent reads the index and showBtn extras into fields, which
 * onCreate uses after it looks up the views. bindContent sets the button's visibility, text,
 * enabled state and background from the doctor's certification status in AppSession. After
 * bindContent returns, onCreate sets the button's visibility again from showButton, which
 * overrides what bindContent chose. When the button is shown and tapped, CertificateActivity opens
 * and this page closes.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * Description :功能介绍医生端
 */
public class FunctionIntroduceActivity extends SysFragmentActivity {
    /**
     * Read from the "showBtn" extra, defaulting to false; it has the final say over whether the
     * certification button is visible.
     */
    private boolean              showButton;
    /**
     * The feature to describe; it is null if the Intent has no "index" extra, in which case no
     * branch in bindContent matches and the layout's default content stays.
     */
    private MainIndex            index;

    /**
     * Head and item images, filled in bindContent; item3Image is set only for the two features
     * that use a third item.
     */
    private ImageView            headImage, item1Image, item2Image, item3Image;
    private TextView             headTitle, headContent, item1Title, item2Title, item3Title, item1Content, item2Content, item3Content;
    private Button               certifyButton;
    /**
     * Container of the third item, made visible only for the transfer and meet-clinic features.
     */
    private RelativeLayout       item3Layout;

    /**
     * The MainIndex is stored as a Serializable extra under "index", matching getSerializableExtra
     * in resloveIntent, and the flag goes under "showBtn".
     */
    public static void start(Context context, MainIndex index, boolean showButton) {
        Intent intent = new Intent(context, FunctionIntroduceActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("showBtn", showButton);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_function_introduce, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        headImage = ((ImageView) findViewById(R.id.head_img));
        item1Image = ((ImageView) findViewById(R.id.item1_img));
        item2Image = ((ImageView) findViewById(R.id.item2_img));
        item3Image = ((ImageView) findViewById(R.id.item3_img));
        headTitle = ((TextView) findViewById(R.id.head_title));
        headContent = ((TextView) findViewById(R.id.head_content));
        item1Title = ((TextView) findViewById(R.id.item1_title));
        item2Title = ((TextView) findViewById(R.id.item2_title));
        item3Title = ((TextView) findViewById(R.id.item3_title));
        item1Content = ((TextView) findViewById(R.id.item1_content));
        item2Content = ((TextView) findViewById(R.id.item2_content));
        item3Content = ((TextView) findViewById(R.id.item3_content));
        certifyButton = ((Button) findViewById(R.id.renzheng));
        item3Layout = ((RelativeLayout) findViewById(R.id.item3_layout));

        // bindContent uses every view reference found above, so it must run after these lookups.
        bindContent();

        // Overrides the status-based visibility set in bindContent. For example, status 0 with
        // showButton false hides the button. A non-zero status with showButton true shows it, but
        // disabled, with the in-review text and gray background.
        if (showButton) {
            certifyButton.setVisibility(View.VISIBLE);
            // The button id is handed to setClickableItems only in this branch, so the button is
            // not registered for clicks when it is hidden.
            setClickableItems(new int[]{R.id.renzheng});
        } else {
            certifyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getInstanceParam(Object flag) {
        // Top bar settings are returned only for a TopbarFragment request; any other flag gets
        // null.
        if (flag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            topbarParam.setText(getResources().getText(R.string.func_introduce).toString());
            return topbarParam;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View target, Object value) {
        if (target != null) {
            int id = target.getId();
            // Only the top bar's left (back) control closes this page.
            if (id == com.tortalix.common.R.id.left) {
                super.finish();
            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        // The cast assumes the extra, if present, is a MainIndex.
        index = (MainIndex) intent.getSerializableExtra("index");
        showButton = intent.getBooleanExtra("showBtn", false);
    }

    private void bindContent() {
        //认证状态，0：未认证
        int certifyStatus = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getStatus();
        //设置按钮的状态
        boolean show = false;
        // The status-based visibility, before onCreate applies showButton: status 0 means show,
        // any other value means hide.
        if (certifyStatus == 0) {
            show = true;
        }
        certifyButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // Status 0 gets the certify-now text and a blue, enabled button; every other status gets
        // the in-review text and a gray, disabled button.
        certifyButton.setText(certifyStatus == 0 ? R.string.func_mashangrenzheng : R.string.func_shenhezhong);
        certifyButton.setEnabled((certifyStatus == 0));
        certifyButton.setBackgroundResource(certifyStatus == 0 ? R.drawable.corner_bg_blue : com.hyphenate.easeui.R.drawable.corner_bg_gray);

        // Branches compare index by reference against each MainIndex constant. Each branch sets
        // the head image, title and content plus the first two items; a value matching no branch
        // leaves the layout unchanged.
        if (index == MainIndex.INDEX_INQUERY) {
            headImage.setImageResource(R.drawable.huanzhezixun);
            item1Image.setImageResource(R.drawable.huanzhezixun3);
            item2Image.setImageResource(R.drawable.huanzhezixun2);
            headTitle.setText(R.string.func_huanzhezixun_head_title);
            headContent.setText(R.string.func_huanzhezixun_head_content);
            item1Title.setText(R.string.func_huanzhezixun_item1_title);
            item1Content.setText(R.string.func_huanzhezixun_item1_content);
            item2Title.setText(R.string.func_huanzhezixun_item2_title);
            item2Content.setText(R.string.func_huanzhezixun_item2_content);
        } else if (index == MainIndex.INDEX_APPOINMENT) {
            headImage.setImageResource(R.drawable.yuyue);
            item1Image.setImageResource(R.drawable.yuyue2);
            item2Image.setImageResource(R.drawable.yuyue3);
            headTitle.setText(R.string.func_yuyuefuwu_head_title);
            headContent.setText(R.string.func_yuyuefuwu_head_content);
            item1Title.setText(R.string.func_yuyuefuwu_item1_title);
            item1Content.setText(R.string.func_yuyuefuwu_item1_content);
            item2Title.setText(R.string.func_yuyuefuwu_item2_title);
            item2Content.setText(R.string.func_yuyuefuwu_item2_content);
        } else if (index == MainIndex.INDEX_TRANSFER) {
            // The transfer feature also fills the third item and makes its container visible.
            headImage.setImageResource(R.drawable.shuangxiang);
            item1Image.setImageResource(R.drawable.shuangxiang2);
            item2Image.setImageResource(R.drawable.shuangxiang3);
            item3Image.setImageResource(R.drawable.shuangxiang4);
            headTitle.setText(R.string.func_shuangxiangzhuanzhen_head_title);
            headContent.setText(R.string.func_shuangxiangzhuanzhen_head_content);
            item1Title.setText(R.string.func_shuangxiangzhuanzhen_item1_title);
            item1Content.setText(R.string.func_shuangxiangzhuanzhen_item1_content);
            item2Title.setText(R.string.func_shuangxiangzhuanzhen_item2_title);
            item2Content.setText(R.string.func_shuangxiangzhuanzhen_item2_content);
            item3Title.setText(R.string.func_shuangxiangzhuanzhen_item3_title);
            item3Content.setText(R.string.func_shuangxiangzhuanzhen_item3_content);
            // Without this call the third item's texts and image stay hidden, since item3Layout is
            // shown only in this branch and the meet-clinic branch.
            item3Layout.setVisibility(View.VISIBLE);
        } else if (index == MainIndex.INDEX_MEETCLINIC) {
            // The meet-clinic feature likewise fills and reveals the third item; its item images
            // come from a different drawable set than its head image.
            headImage.setImageResource(R.drawable.huizhen);
            item1Image.setImageResource(R.drawable.yidong2);
            item2Image.setImageResource(R.drawable.yidong3);
            item3Image.setImageResource(R.drawable.yidong4);
            headTitle.setText(R.string.func_yidonghuizhen_head_title);
            headContent.setText(R.string.func_yidonghuizhen_head_content);
            item1Title.setText(R.string.func_yidonghuizhen_item1_title);
            item1Content.setText(R.string.func_yidonghuizhen_item1_content);
            item2Title.setText(R.string.func_yidonghuizhen_item2_title);
            item2Content.setText(R.string.func_yidonghuizhen_item2_content);
            item3Title.setText(R.string.func_yidonghuizhen_item3_title);
            item3Content.setText(R.string.func_yidonghuizhen_item3_content);
            item3Layout.setVisibility(View.VISIBLE);
        } else if (index == MainIndex.INDEX_PATIENTMANAGER) {
            // The patient-management, video, examination, electronic and forum branches that
            // follow fill only the head and two items, and leave item3Layout as the layout defines
            // it.
            headImage.setImageResource(R.drawable.huanzheguanli);
            item1Image.setImageResource(R.drawable.huanzheguanli2);
            item2Image.setImageResource(R.drawable.huanzheguanli3);
            headTitle.setText(R.string.func_huanzheguanli_head_title);
            headContent.setText(R.string.func_huanzheguanli_head_content);
            item1Title.setText(R.string.func_huanzheguanli_item1_title);
            item1Content.setText(R.string.func_huanzheguanli_item1_content);
            item2Title.setText(R.string.func_huanzheguanli_item2_title);
            item2Content.setText(R.string.func_huanzheguanli_item2_content);
        } else if (index == MainIndex.INDEX_VIDEO) {
            headImage.setImageResource(R.drawable.shipinjiaoxue);
            item1Image.setImageResource(R.drawable.shipin2);
            item2Image.setImageResource(R.drawable.shipin3);
            headTitle.setText(R.string.func_shipinjiaoxue_head_title);
            headContent.setText(R.string.func_shipinjiaoxue_head_content);
            item1Title.setText(R.string.func_shipinjiaoxue_item1_title);
            item1Content.setText(R.string.func_shipinjiaoxue_item1_content);
            item2Title.setText(R.string.func_shipinjiaoxue_item2_title);
            item2Content.setText(R.string.func_shipinjiaoxue_item2_content);
        } else if (index == MainIndex.INDEX_EXAMINATION) {
            headImage.setImageResource(R.drawable.jianchayuyue);
            item1Image.setImageResource(R.drawable.jianchayuyue2);
            item2Image.setImageResource(R.drawable.jianchayuyue3);
            headTitle.setText(R.string.func_jianchayuyue_head_title);
            headContent.setText(R.string.func_jianchayuyue_head_content);
            item1Title.setText(R.string.func_jianchayuyue_item1_title);
            item1Content.setText(R.string.func_jianchayuyue_item1_content);
            item2Title.setText(R.string.func_jianchayuyue_item2_title);
            item2Content.setText(R.string.func_jianchayuyue_item2_content);
        } else if (index == MainIndex.INDEX_ELECTRONIC) {
            headImage.setImageResource(R.drawable.dianzichufang);
            item1Image.setImageResource(R.drawable.dianzichufang2);
            item2Image.setImageResource(R.drawable.dianzichufang3);
            headTitle.setText(R.string.func_dianzichufang_head_title);
            headContent.setText(R.string.func_dianzichufang_head_content);
            item1Title.setText(R.string.func_dianzichufang_item1_title);
            item1Content.setText(R.string.func_dianzichufang_item1_content);
            item2Title.setText(R.string.func_dianzichufang_item2_title);
            item2Content.setText(R.string.func_dianzichufang_item2_content);
        } else if (index == MainIndex.INDEX_FORUM) {
            headImage.setImageResource(R.drawable.yisheng);
            item1Image.setImageResource(R.drawable.yisheng2);
            item2Image.setImageResource(R.drawable.yisheng3);
            headTitle.setText(R.string.func_yishengshequ_head_title);
            headContent.setText(R.string.func_yishengshequ_head_content);
            item1Title.setText(R.string.func_yishengshequ_item1_title);
            item1Content.setText(R.string.func_yishengshequ_item1_content);
            item2Title.setText(R.string.func_yishengshequ_item2_title);
            item2Content.setText(R.string.func_yishengshequ_item2_content);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the certification button is handled; other clicks are ignored.
        switch (v.getId()) {
            case R.id.renzheng:
                // The certification screen is opened first and this page is then finished, so
                // going back from certification does not return here.
                CertificateActivity.start(this);
                finish();
                break;
            default:
                break;
        }

    }
}
