/*
 * Renders an assessment-result card and, on tap, asks the server where the result page lives
 * before opening it. onSetUpView turns the "custom" JSON into the map field, shows its assessName
 * with a blue 去看看 >> label, and hides the title. onBubbleClick reads assessHisId from that same
 * map, so setup must have run before any tap. The lookup goes through the shared HTTP client on a
 * new thread. A returned result opens its htmlAddress in a web page titled with assessName, and a
 * failure is logged.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.utils.JsonMapUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.http.EaseUIService;
import com.welveno.http.HttpClient;

import eh.entity.bus.AssessConclusionInfo;

import java.util.Map;

public class EasePreviewTableResultRow extends EaseChatRow {
    EMTextMessageBody mEMTextMessageBody;
    private ImageView ivPhoto;
    private TextView tvContent;
    private TextView tvLabel;
    private TextView tvTitle;
    private View view;
    /**
     * Holds the parsed contents of the "custom" extension. It is filled in onSetUpView and read
     * again by onBubbleClick and its response callback.
     */
    private Map<String, Object> map;

    public EasePreviewTableResultRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = ((ImageView) findViewById(R.id.ivPhoto));
        tvContent = ((TextView) findViewById(R.id.tvContent));
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvLabel = ((TextView) findViewById(R.id.tvLabel));
        view = findViewById(R.id.view);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        map = JsonMapUtils.toMap((String) message.ext().get("custom"));
        tvTitle.setVisibility(View.GONE);
        tvContent.setText(map.get("assessName").toString());
        // The content text is set to a fixed dark grey (#323232) instead of keeping the layout's
        // colour.
        tvContent.setTextColor(Color.parseColor("#323232"));
        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_yujianbiao));
        tvLabel.setText("去看看 >>");
        tvLabel.setTextColor(getResources().getColor(R.color.textColorBlue));
    }

    @Override
    protected void onBubbleClick() {
        // The request is built and subscribed on a new thread rather than on the thread that
        // delivered the tap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().create(EaseUIService.class)
                        .getAssessConclusionInfoBySssessHisId(map.get("assessHisId").toString())
                        .subscribe(new ResponseObserver<AssessConclusionInfo>() {
                            @Override
                            public void onNext(AssessConclusionInfo mAssessConclusionInfo) {
                                // The web page title is the same assessName shown in the bubble,
                                // so the map must still hold it when the response arrives.
                                WebViewActivity.start(EasePreviewTableResultRow.this.getContext(), mAssessConclusionInfo.htmlAddress, map.get("assessName").toString());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("EasePreviewTableResultRow", "getAssessConclusionInfoBySssessHisId failed", e);
                            }
                        });
            }
        }).start();

    }
}
