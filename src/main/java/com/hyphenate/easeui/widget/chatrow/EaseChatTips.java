/*
 * Renders a system tip row in the chat list, either as a gift notice or as a text notice built
 * from data carried in the message. onInflatView and onFindViewById must run first so that the
 * views exist. onSetUpView then asks MessageTxtImageUtils for a tip string derived from the
 * message URI. With no tip it falls back to the gift attributes, or else to the URI's JSON
 * parameter. With a tip it decides whether to prefix a name or 你, and it posts a
 * GroupNameChangedEvent on the default EventBus when the tip contains 修改.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.GroupNameChangedEvent;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import de.greenrobot.event.EventBus;

public class EaseChatTips extends EaseChatRow {

	private TextView tvMessage;
	private ImageView mIvUserhead;
	private ImageView ivPhoto;
	/**
	 * Last tip string looked up; it starts null and, being a field, keeps its previous value
	 * whenever getTipsString throws.
	 */
	private String mDetail;
	private LinearLayout linearLayout;

	public EaseChatTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {

		inflater.inflate(R.layout.ease_row_tips, this);

	}

	@Override
	protected void onFindViewById() {

		tvMessage = (TextView) findViewById(R.id.msg);
		mIvUserhead = (ImageView) findViewById(R.id.iv_userhead);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

	}

	@Override
	protected void onUpdateView() {

	}

	@Override
	protected void onBubbleClick() {

	}

	@Override
	protected void onSetUpView() {
		// Tip rows never show an avatar.
		mIvUserhead.setVisibility(View.GONE);
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		Uri itemUri = MessageTxtImageUtils.getUri(message);

		// Any exception from the lookup is swallowed, so on a fresh row a failed lookup takes the
		// null fallback below.
		try {
			mDetail = MessageTxtImageUtils.getTipsString(itemUri);
		} catch (Exception e) {

		}
		if (mDetail == null) {
			String giftIcon = message.getStringAttribute("giftIcon", "");
			if (!StringUtils.isEmpty(giftIcon)) {
				String name = message.getStringAttribute("name", "");
				String giftName = message.getStringAttribute("giftName", "");
				// The fixed separator is six characters long, so the span below starts at its last
				// space; for name "Li" the span runs from index 7 to the end, covering the gift
				// name.
				SpannableString spannableString = new SpannableString(name + " 送给您  " + giftName);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF6C1C"));
				spannableString.setSpan(foregroundColorSpan, name.length() + 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				tvMessage.setText(spannableString);

				ivPhoto.setVisibility(View.VISIBLE);
				// The icon attribute is a relative path appended to Config.pushHost, and it is
				// loaded through the application context.
				Glide.with(AppBootstrap.getInstance().getAppContext()).load(Config.pushHost + giftIcon).centerCrop().into(ivPhoto);
				// Gift notices get the yellow background and the photo; the plain branch restores
				// the normal background and hides the photo.
				linearLayout.setBackground(getResources().getDrawable(R.drawable.ease_tips_bg_yellow));
			} else {
				ivPhoto.setVisibility(View.GONE);
				linearLayout.setBackground(getResources().getDrawable(R.drawable.ease_tips_bg));
				tvMessage.setText(MessageTxtImageUtils.getJsonParam(itemUri));
			}
			// The fallback paths return here, so they never add a name prefix and never post the
			// group event.
			return;
		}
		String doctorName = message.getStringAttribute("doctorName", "");
		// The attribute defaults to "", and every string contains "", so a message without
		// doctorName always takes this branch and shows the tip unprefixed or via isSameDoctor.
		if (mDetail.contains(doctorName)) {
			if (mDetail.contains("“")) {
				// For tips holding the opening curly quote, isSameDoctor decides whether the name
				// is already in the text; if not, the name is prepended.
				if (EaseCommonUtils.isSameDoctor(mDetail, doctorName)) {
					tvMessage.setText(mDetail);
				} else {
					tvMessage.setText(doctorName.concat(mDetail));
				}
			} else {
				tvMessage.setText(mDetail);
			}
		} else {
			// The tip lacks the name: sent messages get 你 as the prefix, and received ones get
			// doctorName, which is non-empty here.
			String tag = "你";
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				tag = message.getStringAttribute("doctorName", "");
			}
			tvMessage.setText(tag.concat(mDetail));
		}

		// Tips containing 修改 notify EventBus subscribers each time the row is set up.
		if(mDetail.contains("修改")){
			EventBus.getDefault().post(new GroupNameChangedEvent());
		}
	}
}
