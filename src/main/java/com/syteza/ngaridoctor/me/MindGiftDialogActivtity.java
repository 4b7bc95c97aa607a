/*
 * Opens as a plain text page for one mind gift. It reads the gift id from the "busid" extra and
 * fetches the gift. It then shows the title, the patient's name and the description on three
 * lines, and closes itself if the fetch fails.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.request.MindGift_getMindGiftInfoRequest;

import eh.entity.bus.MindGift;

/**
 * Shows one mind gift ("busid" extra) that a patient gave the doctor.
 */
@Route(path = "/main/mindgiftdialog")
public class MindGiftDialogActivtity extends Activity {

    public static void start(Activity activity, int mindGiftId, int type) {
        activity.startActivity(new Intent(activity, MindGiftDialogActivtity.class).putExtra("busid", mindGiftId).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        setContentView(textView);
        // The extra is read as a Serializable and cast to Number, so any boxed number works; a
        // missing extra gives id 0.
        Object busid = getIntent().getSerializableExtra("busid");
        MindGift_getMindGiftInfoRequest request = new MindGift_getMindGiftInfoRequest();
        request.busid = busid == null ? 0 : ((Number) busid).intValue();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<MindGift>() {
            @Override
            public void onSuccess(MindGift gift) {
                // A null description shows as an empty third line instead of the text "null".
                textView.setText(gift.mindGiftTitle + "\n" + gift.patientName + "\n" + (gift.giftDesc == null ? "" : gift.giftDesc));
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the page closes rather than staying blank.
                finish();
            }
        });
    }
}
