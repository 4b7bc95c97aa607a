/*
 * Shows a help screen with a list of phone makers and one instruction panel per maker. Tapping a
 * maker hides the list and every panel, shows that maker's panel and sets the heading to its
 * title. The collapse image brings back the list and the general heading. onCreate looks up all
 * views once and stores them in fields that onClick and hideAllSettingsLayouts share, so onCreate
 * must run before any click is handled.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

public class NewMessageNotificationActivity extends SysFragmentActivity{
    /**
     * Panel holding the maker list; after a maker is chosen, only the collapse image makes it
     * visible again.
     */
    private LinearLayout settingsListLayout;
    private TextView titleText;
    private LinearLayout xiaomiLayout;
    private LinearLayout meizuLayout;
    private LinearLayout oppoLayout;
    private LinearLayout vivoLayout;
    private LinearLayout huaweiLayout;
    private LinearLayout othersLayout;

    /**
     * Opens this screen from any Context with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewMessageNotificationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_new_message_notification);
        mHintView.getActionBar().setTitle(getString(R.string.func_new_message_notification));
        settingsListLayout = (LinearLayout) findViewById(R.id.ll_settings_list);
        titleText = (TextView) findViewById(R.id.tv_setting_title);
        xiaomiLayout = (LinearLayout) findViewById(R.id.ll_settings_xiaomi);
        meizuLayout = (LinearLayout) findViewById(R.id.ll_settings_meizu);
        huaweiLayout = (LinearLayout) findViewById(R.id.ll_settings_huawei);
        oppoLayout = (LinearLayout) findViewById(R.id.ll_settings_oppo);
        vivoLayout = (LinearLayout) findViewById(R.id.ll_settings_vivo);
        othersLayout = (LinearLayout) findViewById(R.id.ll_settings_others);

        // Registers the six maker rows and the collapse image with the base class, so their taps
        // reach onClick; ids not listed here are not wired by this call.
        setClickableItems(new int[]{R.id.layout_xiaomi, R.id.layout_meizu, R.id.layout_huawei,
        R.id.layout_vivo, R.id.layout_oppo, R.id.layout_others, R.id.image_collapse});
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every maker case follows one pattern: hide all seven panels first, then show exactly
        // one. Two panels are therefore never visible together; for example, tapping the vivo row
        // after the xiaomi row leaves only the vivo panel showing.
        switch (view.getId()) {
            case R.id.layout_xiaomi: {
                hideAllSettingsLayouts();
                xiaomiLayout.setVisibility(View.VISIBLE);
                titleText.setText("小米手机设置说明");
                break;
            }
            case R.id.layout_meizu: {
                hideAllSettingsLayouts();
                meizuLayout.setVisibility(View.VISIBLE);
                titleText.setText("魅族手机设置说明");
                break;
            }
            case R.id.layout_huawei: {
                hideAllSettingsLayouts();
                huaweiLayout.setVisibility(View.VISIBLE);
                titleText.setText("华为手机设置说明");
                break;
            }
            case R.id.layout_oppo: {
                hideAllSettingsLayouts();
                oppoLayout.setVisibility(View.VISIBLE);
                titleText.setText("OPPO手机设置说明");
                break;
            }
            case R.id.layout_vivo: {
                hideAllSettingsLayouts();
                vivoLayout.setVisibility(View.VISIBLE);
                titleText.setText("VIVO手机设置说明");
                break;
            }
            case R.id.layout_others: {
                hideAllSettingsLayouts();
                othersLayout.setVisibility(View.VISIBLE);
                titleText.setText("其它智能手机设置说明");
                break;
            }
            // Collapse returns the screen to its starting state, with the list visible and the
            // heading set back to the general question.
            case R.id.image_collapse: {
                hideAllSettingsLayouts();
                settingsListLayout.setVisibility(View.VISIBLE);
                titleText.setText("如何解决安卓手机收不到消息提醒？");
                break;
            }
            // Ids without a case, including any the base class already handled in super.onClick,
            // change nothing here.
            default:
                break;
        }
    }

    /**
     * 隐藏所有类型的手机设置
     */
    private void hideAllSettingsLayouts() {
        // The list panel is hidden too, so a maker's panel replaces the list instead of appearing
        // under it.
        settingsListLayout.setVisibility(View.GONE);
        xiaomiLayout.setVisibility(View.GONE);
        meizuLayout.setVisibility(View.GONE);
        oppoLayout.setVisibility(View.GONE);
        vivoLayout.setVisibility(View.GONE);
        huaweiLayout.setVisibility(View.GONE);
        othersLayout.setVisibility(View.GONE);
    }
}
