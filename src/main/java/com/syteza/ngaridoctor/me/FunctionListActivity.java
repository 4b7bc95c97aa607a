/*
 * Shows a list of twelve feature entries and opens an explanation screen for whichever one is
 * tapped. onCreate sets up the layout with a top bar fragment and registers the entry ids. onClick
 * maps each id to a page URL, a title and a MainIndex value for FunctionWebActivity, except the
 * doctor-community entry, which goes to FunctionIntroduceActivity. getInstanceParam gives the top
 * bar its layout, back icon and title, and handle closes the screen when a view with the shared
 * left id reports a click.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.nnzhys.R;

public class FunctionListActivity extends SysFragmentActivity {

    /**
     * Starts the screen with a bare intent that carries no extras, so a Context is all a caller
     * needs.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, FunctionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // Passes the layout and the container id for the top bar fragment to the base activity
        // before the entry ids below are registered.
        super.onCreate(saveInstanceState, R.layout.activity_function_list
                , com.hyphenate.easeui.R.id.topbar_fragment, -1);

        // Each id here has a matching case in onClick, so adding an entry to the screen means
        // adding its id in both places.
        int[] clickableItems = new int[]{
                R.id.zixun_layout,
                R.id.yuyue_layout,
                R.id.zhuanzhen_layout,
                R.id.huizhen_layout,
                R.id.shipin_layout,
                R.id.yuyuejiancha_layout,
                R.id.dianzichufang_layout,
                R.id.yishengshequ_layout,
                R.id.huanzhe_layout,
                R.id.yunmenzhen_layout,
                R.id.mingyi_layout,
                R.id.huanjiao_layout
        };
        setClickableItems(clickableItems);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View source, Object value) {
        // Only a source whose id is the shared left id finishes the activity; a null source or any
        // other id is ignored, and value is never read.
        if (source != null) {
            if (source.getId() == com.tortalix.common.R.id.left) {
                super.finish();
            }
        }
    }


    @Override
    public Object getInstanceParam(Object instance) {
        TopbarFragment.TopbarParam topbarParam = null;
        // The exact class comparison means a subclass of TopbarFragment gets no param, and any
        // other fragment also gets null.
        if (instance.getClass() == TopbarFragment.class) {
            topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            // The title comes from a string resource and is turned from a CharSequence into a
            // plain String for the param.
            topbarParam.setText(getResources().getText(R.string.func_introduce).toString());
        }
        return topbarParam;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }


    @Override
    public void onClick(View v) {
        // Each web entry passes three things to FunctionWebActivity.launch: the page URL, the
        // title shown for that page, and a MainIndex value.
        switch (v.getId()) {
            case R.id.zixun_layout://咨询
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326193",
                        "咨询服务功能介绍",
                        MainIndex.INDEX_INQUERY);
                break;
            case R.id.yuyue_layout://预约
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6347081",
                        "预约服务功能介绍",
                        MainIndex.INDEX_APPOINMENT);
                break;
            case R.id.zhuanzhen_layout://转诊
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326181",
                        "转诊服务功能介绍",
                        MainIndex.INDEX_TRANSFER);
                break;
            case R.id.huizhen_layout://会诊
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/5dc8fd776f67e74d2e953dd7",
                       "会诊服务功能介绍",
                        MainIndex.INDEX_TRANSFER);
                break;
            case R.id.yunmenzhen_layout://云门诊
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6338452",
                        "云门诊服务功能介绍",
                        MainIndex.INDEX_TRANSFER);
                break;
            case R.id.shipin_layout://视频
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6550382",
                        "视频教学服务功能说明",
                        MainIndex.INDEX_VIDEO);
                break;
            case R.id.mingyi_layout://名医
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326169",
                        "名医Live服务功能说明",
                        MainIndex.INDEX_ELECTRONIC);
                break;
            case R.id.huanzhe_layout://患者
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326166",
                        "患者管理使用帮助",
                        MainIndex.INDEX_PATIENTMANAGER);
                break;
            case R.id.yuyuejiancha_layout://预约检查
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326175",
                        "检验检查服务功能说明",
                        MainIndex.INDEX_EXAMINATION);
                break;
            case R.id.dianzichufang_layout://电子处方
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326149",
                        "电子处方使用帮助",
                        MainIndex.INDEX_ELECTRONIC);
                break;
            case R.id.yishengshequ_layout://医生社区
                // This is the only entry that opens FunctionIntroduceActivity instead of a web
                // page; it passes INDEX_FORUM and false.
                FunctionIntroduceActivity.start(FunctionListActivity.this, MainIndex.INDEX_FORUM, false);
                break;
            case R.id.huanjiao_layout://患教
                FunctionWebActivity.launch(FunctionListActivity.this,
                        "https://baseapi.example/ehealth-base/upload/6326161",
                        "患教中心服务功能说明",
                        MainIndex.INDEX_ELECTRONIC);
                break;
            // Ids not listed above do nothing.
            default:
                break;
        }

    }
}
