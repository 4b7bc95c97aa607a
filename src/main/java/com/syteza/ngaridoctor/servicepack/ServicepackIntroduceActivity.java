/*
 * A web page screen that shows the service pack introduction and, once the page's delayed load
 * runs, adds a tip to the top container. The tip ends with the support phone number as a clickable
 * span, and tapping it opens a call confirmation dialog.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.intentextra.MainIndex;

public class ServicepackIntroduceActivity extends FunctionWebActivity {

    private RelativeLayout container;
    private View introView;

    /**
     * Puts the url, title and index extras; callers may pass a null index.
     */
    public static void start(Context context, String url, String title, MainIndex mainIndex) {
        Intent intent = new Intent(context, ServicepackIntroduceActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("index", mainIndex);
        context.startActivity(intent);
    }

    @Override
    public void onDelayLoad() {
        // The parent's delayed setup runs before the container lookup.
        super.onDelayLoad();
        container = findViewById(AppResources.IdRes.rl_top_container);
        // Inflated with mHintView only for layout params and not attached to it; it is added to
        // the container below.
        introView = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_appoint_servicepack_intro, mHintView, false);
        TextView tip = introView.findViewById(AppResources.IdRes2.tv_tip);
        SpannableString ss = new SpannableString(Config.servicePhone);
        // The span covers the whole number, from index 0 to its length.
        ss.setSpan(new CallSpan(Config.servicePhone, getActivity()), 0, Config.servicePhone.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tip.setText("您需要创建属于自己自定义服务包，为患者提供增值服务，\n可以联系我们配置 ");
        tip.append(ss);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        container.addView(introView);
    }

    /**
     * Inner (non-static) class so that onClick can reach the outer activity's showCallDialog.
     */
    public class CallSpan extends ClickableSpan {
        private String phone;
        private Context context;

        public CallSpan(String phone, Context context) {

            this.phone = phone;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the span does not get the default link underline; it is
            // drawn in the app's blue on a light background.
            ds.setColor(ContextCompat.getColor(context, AppResources.Colors.textColorBlue));
            ds.bgColor = Color.parseColor("#FDF9F4");
        }

        @Override
        public void onClick(View widget) {
            showCallDialog();
        }
    }


    private void showCallDialog() {
        // The dialog cannot be cancelled by tapping outside it; the call button dials
        // Config.servicePhone and cancel just dismisses it.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(Config.servicePhone);
        builder.setCancelable(false).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppUtils.callPhone(getActivity(), Config.servicePhone);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(AppResources.Strings.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();
    }
}
