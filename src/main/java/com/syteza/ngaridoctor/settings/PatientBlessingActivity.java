/*
 * Shows one patient's blessing card in a centred, partly transparent window that behaves like a
 * dialog. start() passes the card as a serialized WishCard extra. initViews reads it, fills in the
 * gift name, sender line, description, gift image and patient avatar, and then asks the server to
 * mark the card read. Touching outside the window or clicking the close icon finishes the
 * activity.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.CornerTransformation;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.settings.http.request.MindGiftService_setBlessCardToRead;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@Route(path = "/settings/patientbless")
public class PatientBlessingActivity extends SysFragmentActivity {

    /**
     * The extra key "wishcard" must match the key read in initViews.
     */
    public static void start(Context context, WishCard wishCard) {
        Intent intent = new Intent(context, PatientBlessingActivity.class);
        intent.putExtra("wishcard", wishCard);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.height = getResources().getDisplayMetrics().heightPixels;
        // The window is 90% of screen width and full height, e.g. a 1080 px wide screen gives 972
        // px; alpha 0.8 makes the whole window partly transparent.
        lp.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;
        lp.alpha = 0.8f;

        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);

        setContentView(R.layout.ngr_settings_activity_patient_blessing);
        initViews();
    }

    private void markCardRead(WishCard wishCard) {
        // The read mark is sent only when the card has a mindGiftId. Both callbacks are empty, so
        // the result never affects the screen.
        if (!StringUtils.isEmpty(wishCard.mindGiftId)) {

            MindGiftService_setBlessCardToRead mindGiftService_setBlessCardToRead = new MindGiftService_setBlessCardToRead();
            mindGiftService_setBlessCardToRead.mindGiftId = wishCard.mindGiftId;
            RequestHelper.request(mindGiftService_setBlessCardToRead, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable result) {
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorId, String errorMessage) {
                }
            });
        }
    }

    private void initViews() {

        // Touching outside the window finishes the activity, as a dialog would.
        this.setFinishOnTouchOutside(true);

        // The card extra must be present, as start() supplies it; every view below reads from it.
        WishCard wishCard = (WishCard) getIntent().getSerializableExtra("wishcard");

        setClickableItems(new int[]{R.id.iv_Close});

        TextView tv_gift_type = (TextView) findViewById(R.id.textView_gift_type);
        tv_gift_type.setText(wishCard.giftName);

        TextView tv_name = (TextView) findViewById(R.id.textView_name);
        ImageView iv_head = (ImageView) findViewById(R.id.imageView);
        TextView tv_blessing = (TextView) findViewById(R.id.textView_desc);
        ImageView img_blesscard = (ImageView) findViewById(R.id.img_blesscard);

        // sendDate is parsed by DateUtils, then re-formatted as year, month and day after the
        // patient's name and "送于".
        Date date = DateUtils.parse(wishCard.sendDate);

        SimpleDateFormat date1 = new SimpleDateFormat("yyyy年MM月dd日");

        tv_name.setText(wishCard.patientName + "送于" + date1.format(date));
        tv_blessing.setText(wishCard.giftDesc);

        CornerTransformation transform = new CornerTransformation(this, 10);
        transform.setCorners(true, true, false, false);

        // The image URL is Config.pushHost followed by the card's giftIcon path. The postcard
        // drawable shows while loading and on error, and the corner transform with radius 10 is
        // applied.
        Glide.with(this)
                .load(Config.pushHost + wishCard.giftIcon)
                .asBitmap()
                .placeholder(R.drawable.ngr_settings_postcard2)
                .priority(Priority.HIGH)
                .error(R.drawable.ngr_settings_postcard2)
                .transform(transform).into(img_blesscard);

        // The Patient object is built only to carry the name and photo into the shared avatar
        // loader.
        Patient patient = new Patient();
        patient.setPatientName(wishCard.patientName);
        patient.setPhoto(wishCard.patientPhoto);
        // 设置头像
        PatientAvatarLoader.loadPatientAvatarCorner(this, patient, iv_head);
        // The read mark is sent after the views are filled, each time this activity is created.
        markCardRead(wishCard);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Only the close icon is registered as clickable, so any click reaching here closes the
        // window.
        this.finish();
    }
}
