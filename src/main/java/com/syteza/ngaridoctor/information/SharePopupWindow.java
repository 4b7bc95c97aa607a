/*
 * Shows a bottom popup with three share targets and a cancel button. The caller's listener
 * receives clicks on all three targets, while cancel dismisses the popup itself.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.article.R;

public class SharePopupWindow extends PopupWindow {

	private View contentView;

	private View myPatientButton;
	private View weixinButton;
	private View friendsCircleButton;
	private TextView cancelButton;

	public SharePopupWindow(Activity context, InternalClickListener coustomerClickListener) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = layoutInflater.inflate(R.layout.ngr_article_view_share_popwindow, null);

		myPatientButton = contentView.findViewById(R.id.mypatient);
		weixinButton = contentView.findViewById(R.id.weixin);
		friendsCircleButton = contentView.findViewById(R.id.pengyouquan);
		cancelButton = (TextView) contentView.findViewById(R.id.cancel);

		cancelButton.setOnClickListener(new InternalClickListener() {
			@Override
			public void onClickInternal(View v) {
				dismiss();
			}
		});

		// One listener serves all three targets, so the caller must tell them apart by view id.
		myPatientButton.setOnClickListener(coustomerClickListener);
		friendsCircleButton.setOnClickListener(coustomerClickListener);
		weixinButton.setOnClickListener(coustomerClickListener);

		this.setContentView(contentView);
		// Full-width and content-height popup, focusable, with a half-transparent black background
		// and a slide-from-bottom animation style.
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popupAnimationFromBottom);
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));

		// The listener always returns true, so every touch on the content view is consumed here.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				return true;
			}
		});
	}

}
