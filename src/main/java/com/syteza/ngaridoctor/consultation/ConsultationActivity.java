/*
 * Runs the consultation screen. It has a two-page pager of received and applied consultations, a
 * tab strip, and a top bar whose buttons go back, open an options popup, or open an introduction
 * web page. Setup runs in onCreate only after the login check passes. readIntentType must run
 * first so that initViewPager can choose the starting page. While the app bar scrolls, its
 * listener switches the status bar mode and posts a Boolean on EventBus. In onResume, a
 * resume-video banner is shown only during a meet-clinic video call.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StatusBarUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.consultation.talk.TalkListActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.utils.ViewUtils2;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.message.ConversationListManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The ARouter path lets other modules open this activity by route string instead of by class.
 */
@Route(path = "/consult/main")
public class ConsultationActivity extends SysFragmentActivity {

	private AppBarLayout appBarLayout;
	/**
	 * Holds the last app bar state that was acted on. It starts as null, so the first offset
	 * callback always applies a state.
	 */
	private CollapsingToolbarLayoutState collapseState;
	private PagerSlidingTabStrip tabStrip;
	private CustomViewPager viewPager;
	private BasePagerAdapter pagerAdapter;
	private MorePopWindow popupWindow;
    /**
     * Found in initViewPager, where it starts hidden. onResume then shows or hides it on every
     * return to the screen.
     */
    private View resumeVideoView;

	/**
	 * Index of the page to open first. 0 selects the received page and 1 selects the applied page,
	 * matching the order of the fragment list.
	 */
	private int consultType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes the content layout and the top bar fragment container to the base activity, which
		// creates mFragmentTopBar for later use.
		super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_main, AppResources.id.topbar_fragment, -1);
		// If the login check fails, no views or listeners are set up.
		if (!AppSession.getInstance().checkLogin(this)) {
			return;
		}
		// Must run before initViewPager, because setCurrentItem there reads consultType.
		readIntentType();
		initViewPager();
		addHelpIcon();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions must hold: a call is in progress and its business type is meet clinic.
        // Any other call type leaves the banner hidden.
        if (VideoChatManager.getInstance().session.isInCall() && VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            resumeVideoView.setVisibility(View.VISIBLE);
        } else {
            resumeVideoView.setVisibility(View.GONE);
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void resloveIntent(Intent intent) {
	}

	/**
	 * Called with a fragment instance, not a Class, so the check uses clazz.getClass(). Only
	 * TopbarFragment gets a parameter object; anything else gets null.
	 */
	@Override
	public Object getInstanceParam(Object clazz) {
		Object obj = null;
		if (clazz.getClass() == TopbarFragment.class) {
			TopbarFragment.TopbarParam p = new TopbarFragment.TopbarParam();
			p.setLayoutId(AppResources.layout.fragment_bar_top_1);
			p.setLeftId(AppResources.drawable.ngr_entrysource_back_white);
			p.setRightId(AppResources.drawable.ngr_entrysource_addblack);
			p.setText(getResources().getText(AppResources.string.ngr_consult_consultation_title).toString());

			// Landscape uses the larger 48 text size for the title. Portrait keeps the layout's
			// default size.
			if (OrientationUtils.isLandscape(this)) {
				p.setTitleTextSize(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_48));
			}

			obj = p;
		}
		return obj;
	}

	/**
	 * Routes top bar clicks by view id: left closes the activity, right opens the options popup,
	 * and title opens the introduction page. A null view or any other id is ignored.
	 */
	@Override
	public void handle(View v, Object arg) {

		if (v != null) {
			if (v.getId() == AppResources.id.left) {
				super.finish();
			} else if (v.getId() == AppResources.id.right) {
				//弹出会诊选项
				showConsultationOptions(findView(AppResources.id.right));
			} else if(v.getId() == AppResources.id.title){

			    //跳转到介绍页面
                openIntroPage();
			}
		}
	}

    /**
     * Inflates a new popup each time it is called and replaces the popupWindow field, so the
     * dismiss calls in the listeners act on the newest popup. Three items open
     * ConsultationRequestActivity with type 1, 2 or 3, and one opens the talk list.
     */
    public void showConsultationOptions(View view) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mLayout = mLayoutInflater.inflate(AppResources.layout.ngr_consult_view_pop_consultation_options_layout, null);

		popupWindow = new MorePopWindow(this, mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.show(view, AppResources.dimen.space_20);

		mLayout.findViewById(AppResources.id.ll_roll_call_consultation).setOnClickListener(new InternalClickListener() {
			@Override
			public void onClickInternal(View v) {
				ConsultationRequestActivity.launchWithType(ConsultationActivity.this, -1, null, 1);
				popupWindow.dismiss();
			}
		});

		mLayout.findViewById(AppResources.id.ll_consulation_center).setOnClickListener(new InternalClickListener() {
			@Override
			public void onClickInternal(View v) {
				ConsultationRequestActivity.launchWithType(ConsultationActivity.this, -1, null, 2);
				popupWindow.dismiss();
			}
		});

		mLayout.findViewById(AppResources.id.ll_consulation_talk).setOnClickListener(new InternalClickListener() {
			@Override
			public void onClickInternal(View v) {
				TalkListActivity.launch(ConsultationActivity.this);
				popupWindow.dismiss();
			}
		});

		// Uses a plain OnClickListener and never dismisses the popup. It deletes every
		// conversation returned by getTalkConversationFiltEmpty, then shows a toast.
		mLayout.findViewById(AppResources.id.ll_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<EMConversation> list = ConversationListManager.getInstance(ConsultationActivity.this).getTalkConversationFiltEmpty();
				for (EMConversation conversation : list) {
					ConversationListManager.deleteConversation(conversation.conversationId());
				}
				ToastUtil.show("done");
			}
		});

		mLayout.findViewById(AppResources.id.ll_remote_rounds).setOnClickListener(new InternalClickListener() {
			@Override
			public void onClickInternal(View v) {
				ConsultationRequestActivity.launchWithType(ConsultationActivity.this, -1, null, 3);
				popupWindow.dismiss();
			}
		});
	}

	private void readIntentType(){
		Intent intent = getIntent();
		// With no "type" extra the value is 0, so the first page opens.
		consultType = intent.getIntExtra("type", 0);
	}


	private void initViewPager() {
		initAppBar();
		initTabStrip();

		viewPager = (CustomViewPager) findViewById(AppResources.id.viewpager);
		// Swiping between the two pages is turned off.
		viewPager.setPagingEnabled(false);
		// The adapter receives fragment classes, not instances. Titles must stay in the same
		// order, since index 0 pairs the received container with the first title.
		ArrayList fragments = new ArrayList<>();
		fragments.add(ConsultationReveiveContainerFragment.class);
		fragments.add(ConsultationApplyContainerFragment.class);

        ArrayList<String> titles = new ArrayList<String >();
        titles.add(getText(AppResources.string.ngr_consult_consultation_wodehuizhen).toString());
        titles.add(getText(AppResources.string.ngr_consult_consultation_wodeshenqing).toString());

		pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		// For example, an intent with type 1 opens on the applied page. The tab strip is bound
		// afterwards, so it starts from this selection.
		viewPager.setCurrentItem(consultType);
		tabStrip.setViewPager(viewPager);

		((TopbarFragment)mFragmentTopBar).setViewVisible(AppResources.id.right, true);

		// The banner starts hidden in onCreate. The onResume that follows decides whether it is
		// shown.
		resumeVideoView = findViewById(AppResources.id.rl_resume_video);
		resumeVideoView.setOnClickListener(new BGAOnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The no-double-click listener drops rapid repeat taps, so a resume request is not
				// sent twice.
				NemoVideoActivity.resume();
			}
		});
		resumeVideoView.setVisibility(View.GONE);
	}

	private void initAppBar() {
		appBarLayout = (AppBarLayout) findViewById(AppResources.id.appbarlayout);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

				// The offset is 0 when fully expanded and grows more negative while collapsing.
				// For a total range of 300, -150 is intermediate and -300 is collapsed. Each
				// branch acts only when the state changes, so the status bar update and the event
				// post happen once per transition, not on every scroll frame.
				if (i == 0) {
					if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {
						collapseState = CollapsingToolbarLayoutState.EXPANDED;
						StatusBarUtils.setStatusBarDarkMode(ConsultationActivity.this, false);
						// Posts true only for the expanded state. The other two states post false.
						EventBus.getDefault().post(new Boolean(true));
					}

				} else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
					if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {
						collapseState = CollapsingToolbarLayoutState.COLLAPSED;
						StatusBarUtils.setStatusBarDarkMode(ConsultationActivity.this, true);
						EventBus.getDefault().post(new Boolean(false));
					}
				} else {
					if (collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
						collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;
						StatusBarUtils.setStatusBarDarkMode(ConsultationActivity.this, true);
						EventBus.getDefault().post(new Boolean(false));
					}

					//middle
				}
			}
		});
		// Pads the top bar view for the status bar only when the base class has created the top
		// bar fragment.
		if (mFragmentTopBar != null)
			ViewUtils2.fitStatusBar(mFragmentTopBar.getView());
	}

	private void initTabStrip() {
		tabStrip = (PagerSlidingTabStrip) findViewById(AppResources.id.pagerStrip);
		tabStrip.setShowIndicator(true);
		tabStrip.setAllCaps(false);
		tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(AppResources.dimen.space_40));

		// The text size comes from a pixel dimension converted to sp: the 48 dimension in
		// landscape, the 30 dimension otherwise.
		if (OrientationUtils.isLandscape(this)) {
			tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_48)));
		}
		else {
			tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_30)));
		}

		tabStrip.setTextColor(getColorBase(AppResources.color.ngr_textColorSecondary));
		tabStrip.setTextSelectedColor(getColorBase(AppResources.color.textColorBlue));
		tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(AppResources.dimen.space_1));
		tabStrip.setDividerColor(0); //无分隔线
		tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(AppResources.dimen.space_6));
		tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(AppResources.dimen.space_130));

		tabStrip.setIndicatorColor(getColorBase(AppResources.color.textColorBlue));
		tabStrip.setUnderlineColor(getColorBase(AppResources.color.horizontalDivider)); //底部分割线
		tabStrip.setShouldExpand(true);
		tabStrip.setRightDrawableResId(-1);
		// These page-change and title-click listeners are empty, so tab and page changes trigger
		// nothing extra here.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int index) {
			}
		});
		tabStrip.setOnTitleClickListner(new PagerSlidingTabStrip.OnTitleClickListener() {

			@Override
			public void onTitleClickWithState(int tabIdx, String title, boolean selectedAlready) {
			}

			@Override
			public void onTitleClick(int tabIdx, String title) {
			}
		});
	}

	/**
	 * Builds a help icon in code and places it right of the title, centered vertically, with a 5dp
	 * left margin. It is added to the top bar only when AppKey.isZlys() is false. Tapping it opens
	 * the same introduction page as tapping the title.
	 */
	private void addHelpIcon(){
		ImageView ivHelp = new ImageView(this);
		ivHelp.setImageResource(AppResources.drawable.ngr_entrysource_question_white);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtils.dp2px(5.0F), 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.RIGHT_OF, AppResources.id.title);
		ivHelp.setLayoutParams(params);

		//隐藏问号
		if(!AppKey.isZlys()){
			((RelativeLayout)((TopbarFragment)mFragmentTopBar).container).addView(ivHelp);
		}

		ivHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openIntroPage();
			}
		});
	}

	/**
	 * Opens the web activity with a fixed page address, a fixed title and the meet-clinic index.
	 */
	private void openIntroPage(){
        FunctionWebActivity.launch(getActivity(),
                "https://baseapi.clinic.example/ehealth-base/upload/5dc8fd776f67e74d2e953dd7",
                "会诊服务功能介绍",
                MainIndex.INDEX_MEETCLINIC);
    }

	/**
	 * Three app bar states that the offset listener tells apart, so each transition is handled
	 * only once.
	 */
	private enum CollapsingToolbarLayoutState {
		EXPANDED,
		COLLAPSED,
		INTERNEDIATE
	}


}
