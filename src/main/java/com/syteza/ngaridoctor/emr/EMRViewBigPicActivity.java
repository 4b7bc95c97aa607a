/*
 * Shows a swipeable full-screen gallery of a patient's documents, received as a list through the
 * launching intent together with a condition text and a starting position. resloveIntent must fill
 * docList, initIndex and patientCondition before the onCreate body and getInstanceParam read them.
 * After that, every page change sets currentIndex, the top bar title, the "n/total" caption, the
 * download button, the tips text and the description block for the newly shown document. A tap on
 * a page shows or hides the caption and top bar together and switches the adapter's full-screen
 * flag. The download button fetches the document at currentIndex.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.viewpager.HackyViewPager;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.emr.data.EMRViewBigPicAdapter;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.lidroid.xutils.bitmap.download.DownLoadTool;

import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

/**
 * 查看大图
 *
 */
@Route(path = "/emr/viewbigpic")
public class EMRViewBigPicActivity extends SysFragmentActivity implements View.OnClickListener, EMRViewBigPicAdapter.OnTapListener {

    private TextView conditionText;
    private ScrollView conditionLayout;
    private HackyViewPager viewPager;
    private EMRViewBigPicAdapter adapter;
    private String patientCondition;
    private ArrayList<Otherdoc> docList;

    //表示当前查看的大图
    private int initIndex = 0;

    private ImageView downloadButton;
    /**
     * Page the user is viewing. Only onPageSelected updates it, and onClick reads it to pick the
     * document to download.
     */
    private int currentIndex;
    private TextView tipsText;
    private RelativeLayout descLayout;
    private boolean hideCondition;
    /**
     * Cached list size used as the denominator of the "n/total" caption.
     */
    private int docCount;
    private boolean fromConsultDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, PatientResources.LayoutRes.ngr_patient_activity_emr_view_bigpic,
                PatientResources.IdRes2.topbar_fragment, -1);

        // docList must already be set at this point, which means resloveIntent has run during
        // super.onCreate. An empty list would make the get(initIndex) calls below fail.
        docCount = docList.size();
        viewPager = (HackyViewPager) findViewById(PatientResources.IdRes2.gy);
        conditionLayout = (ScrollView) findViewById(PatientResources.IdRes2.patientcondition_layout);
        conditionText = (TextView) findViewById(PatientResources.IdRes2.patientcondition);

        downloadButton = (ImageView) findViewById(PatientResources.IdRes2.btn_download);
        tipsText = (TextView) findViewById(PatientResources.IdRes2.tv_tips);
        descLayout = (RelativeLayout) findViewById(PatientResources.IdRes2.rl_desc);
        hideCondition = getIntent().getBooleanExtra("isHideCondition", false);
        updateTipsText(docList.get(initIndex));
        updateDescLayout(docList.get(initIndex));
        String caption = (initIndex + 1) + "/" + docCount + " " + getString(PatientResources.StringRes2.ngr_patient_consultation_bingqingzhaiyao2) + " " + patientCondition;
        // The first space ends the "n/total" counter. For initIndex 0 and 3 documents the caption
        // is "1/3 <label> <condition>" and end is 3, so "1/3" is drawn at 21dp and the rest at
        // 15dp.
        int end = caption.indexOf(" ");
        Spannable spannable = new SpannableString(caption);
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(21)),0,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(15)),end,caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        conditionText.setText(spannable);
        fromConsultDetail = getIntent().getBooleanExtra("isFromConsultDetail",false);
        // When opened from a consultation detail, the back side of the top bar gets its own label
        // and a click listener that just closes this screen.
        if(fromConsultDetail){
            ((TopbarFragment)mFragmentTopBar).setLeftText("会诊单详情");
            ((TopbarFragment)mFragmentTopBar).getLeftView().setOnClickListener(new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    EMRViewBigPicActivity.this.finish();
                }
            });
        }
        adapter = new EMRViewBigPicAdapter(docList);
        adapter.setOnTapListener(this);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                ((TopbarFragment)mFragmentTopBar).setTitle((docList.get(position).getDocTypeText()));
                String caption = (position + 1) + "/" + docCount + " " + getString(PatientResources.StringRes2.ngr_patient_consultation_bingqingzhaiyao2) + " " + patientCondition;
                int end = caption.indexOf(" ");
                Spannable spannable = new SpannableString(caption);
                spannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(21)),0,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(15)),end,caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                conditionText.setText(spannable);
                updateDownloadButton(position);
                updateTipsText(docList.get(position));
                updateDescLayout(docList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //查看某一项
        viewPager.setCurrentItem(initIndex);
        updateDownloadButton(initIndex);
        setClickableItems(new int[]{PatientResources.IdRes2.btn_download});

    }

    @Override
    public void onTap() {
        // Visibility of the caption block serves as the full-screen state. Hiding it also hides
        // the top bar fragment and tells the adapter it is in full-screen mode, and the else
        // branch reverses all three.
        if (conditionLayout.getVisibility() == View.VISIBLE) {
            conditionLayout.setVisibility(View.GONE);
            mFragmentManager.beginTransaction().hide(mFragmentTopBar).commit();
            adapter.setFullScreen(true);
        } else {
            conditionLayout.setVisibility(View.VISIBLE);
            mFragmentManager.beginTransaction().show(mFragmentTopBar).commit();
            adapter.setFullScreen(false);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        patientCondition = intent.getStringExtra("patientCondition");
        docList = (ArrayList<Otherdoc>) intent.getSerializableExtra("docList");
        // Defaults to the first document when no start position is passed.
        initIndex = intent.getIntExtra("initIndex", 0);
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        // Exact class match, so a subclass of TopbarFragment gets null instead of these settings.
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(PatientResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(PatientResources.DrawableRes2.ngr_entrysource_back_white);
            // The initial title comes from the starting document because onPageSelected has not
            // run yet.
            param.setText(docList.get(initIndex).getDocTypeText());
            return param;
        }
        return null;
    }

    @Override
    public void handle(View view, Object param) {
        // Ignores calls without a view. Only the top bar's left view is handled, and it closes the
        // screen.
        if (view == null) return;
        if (view.getId() == PatientResources.IdRes2.left) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.btn_download) {
            // The URL is Config.pushHost, then the document's docContent, then the token query
            // built from docContentToken. docContent also serves as the saved file name.
            DownLoadTool.getInstance().downLoadImg(Config.pushHost + docList.get(currentIndex).docContent + AppUtils.getTokenParam((docList.get(currentIndex).docContentToken),false), "" + docList.get(currentIndex).docContent);
        }
    }

    private void updateDownloadButton(int pos) {
        // Only documents whose format is "13" show the download button.
        if (docList.get(pos).getDocFormat().equals("13")) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    private void updateTipsText(Otherdoc doc) {
        if (doc.getDocFormat().equals("12")) {
            tipsText.setVisibility(View.VISIBLE);
            // Format "12" documents get a note that points to a local .pdf file named after
            // docContent, inside a folder named after this app's package.
            tipsText.setText("注：如果浏览器解析不了，会出现乱码，请到系统文件夹“SdCard/" + getActivity().getPackageName() + "/pdf/" + doc.docContent + ".pdf”用其他软件打开");
        } else {
            tipsText.setVisibility(View.GONE);
        }
    }

    private void updateDescLayout(Otherdoc doc) {
        // The isHideCondition extra overrides the per-document rule and keeps the description
        // hidden on every page.
        if (hideCondition) {
            descLayout.setVisibility(View.GONE);
            return;
        }
        // Format "12" documents hide the description. That same format shows the tips text
        // instead.
        if (doc.getDocFormat().equals("12")) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
        }
    }
}
