/*
 * Shows a transparent rating prompt with three choices. Reject only closes it. Recommend logs an
 * analytics event and opens the patient feedback route. Mark logs another event and opens the
 * market page for this package. Each choice finishes the activity, and onDestroy posts
 * CouldGetGift, so the home screen is notified once the prompt goes away by any of these routes or
 * by back.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

//用户打分页面
public class MarkActivity extends SysFragmentActivity {
    private TextView recommendView;

    public static void start(final Context context) {
        Intent intent = new Intent(context, MarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark);

        recommendView = (TextView) findViewById(R.id.recommend);

        SpannableString span = new SpannableString(getString(R.string.market_bad));
        // Applies 14dp, converted to pixels by DensityUtils, from index 2 to the end of the
        // string, so the first two characters keep the TextView's own size. For a 6-character
        // string, characters 2 to 5 get 14dp.
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(14)), 2, span.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        recommendView.setText(span);

        // These three ids are exactly the ones onClick branches on.
        setClickableItems(new int[]{R.id.reject, R.id.recommend, R.id.mark});
    }

    @Override
    public void handle(View v, Object data) {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reject) {
            finish();
        } else if (id == R.id.recommend) {
            Analytics.onEvent(this,"NDR_Doctor_Commend");
            ARouter.getInstance().build("/patient/feedback").navigation();//开启患者反馈页面
            finish();
        } else if (id == R.id.mark) {
            Analytics.onEvent(this,"NRD_Doctor_Feedback");
            AppUtils.openMarket(this, getPackageName());
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new HomeActivity.CouldGetGift());
    }

    @Override
    public Object getInstanceParam(Object o) {
        return null;
    }

}
