/*
 * Lists the current doctor's collected articles page by page and lets a tap pick, share or open an
 * article, while a long press offers deletion. Intent extras read in onActivityCreated set the
 * mode: "need" turns every tap into a confirm-and-post selection, "event" carries a preset patient
 * selection that sends sharing straight to the share settings screen, and "bottomType" (default
 * Share) goes to the adapter and the detail screen. Sharing first fetches the article detail into
 * articleDetail, which the share popup listener and the thumbnail loader then read. The list
 * reloads on every resume and on each RefreshArticleList event from the EventBus, registered
 * between attach and detach.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.DeleteInformation;
import com.syteza.ngaridoctor.http.request.GetArticleBydoctorId;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.res.AppResources;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionArticleList extends SysListFragment<ArticleEntry>
{
	/**
	 * Read from the intent in onActivityCreated; when the extra is missing it falls back to Share.
	 */
	BottomType bottomType;

	@Override
	protected BaseRequest createRequest(final int start)
	{
		// The base list class supplies start as the paging offset, so each page is one request for
		// the same doctor.
		GetArticleBydoctorId request = new GetArticleBydoctorId();
		request.doctorId = AppSession.doctorId;
		request.start = start;
		return request;
	}

	private boolean needSelect = false;


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// When true, taps never share or open an article; they only confirm a selection.
		needSelect = getActivity().getIntent().getBooleanExtra("need", false);
		shareEvent = (ShareToPatientsEvent) getActivity().getIntent().getSerializableExtra("event");
		loadNextPage();
		bottomType = (BottomType) getActivity().getIntent().getSerializableExtra("bottomType");
		if (bottomType == null)
		{
			bottomType = BottomType.Share;
		}
		// Thumbnail and description are switched on before init so the WeChat shares below can
		// send both.
		shareHelper = new ShareHelper(getActivity());
		shareHelper.thumbEnabled = true;
		shareHelper.describeEnabled = true;
		shareHelper.init();
	}

	ArticleLongPressMenu articleMenu;
	public HashMap<String, AllSelectBean> selectedPatientMap = new HashMap<>();

	@Override
	public List<ArticleEntry> parseList2(Object response)
	{
		// Raw cast: the response must be an ArrayList of ArticleEntry, or this cast throws.
		return (ArrayList) response;
	}

	@Override
	public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> dataList)
	{
		ArrayList<Integer> list = new ArrayList<>();
		list.add(AppResources.LayoutRes.ngr_article_item_articlelist);
		// The second flag is true only when bottomType is Share.
		final ArticleAdapter adapter = new ArticleAdapter(dataList, bottomType == BottomType.Share,
				true, true);
		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View childView, int position, Object any)
			{
				handleItemClick(childView, position, (ArticleEntry) any);
			}

			public void handleItemClick(View childView, int position, ArticleEntry any)
			{
				// In select mode every click, including one on the share view, goes to the
				// confirmation dialog.
				if (needSelect)
				{
					confirmSelectArticle(any);
					return;
				}
				// The id of the clicked child decides the action: the share view shares, any other
				// view opens the detail.
				int i = childView.getId();
				if (i == AppResources.IdRes2.view_share)
				{
					shareArticle(any);

				} else

				{
					openArticleDetail(any);
				}
			}
		});
		adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener()
		{
			@Override
			public void onLongClick(View childView, int position, Object any)
			{
				handleLongClick(childView, position, (ArticleEntry) any);
			}

			public void handleLongClick(View childView, int position, ArticleEntry any)
			{
				// The menu is built on the first long press and reused after that.
				if (articleMenu == null)
				{
					articleMenu = new ArticleLongPressMenu(getActivity(), menuClickListener);
				}
				articleMenu.showAt(refreshHandler.getHintView());
				// Position and article are kept so the menu's delete handler knows its target and
				// can later check the list has not shifted.
				selectedPosition = position;
				selectedArticle = any;
			}
		});
		return adapter;
	}

	public int selectedPosition;
	public ArticleEntry selectedArticle;
	View.OnClickListener menuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			articleMenu.dismiss();
			deleteArticle(selectedArticle);
		}
	};

	public void deleteArticle(ArticleEntry article)
	{
		DeleteInformation request = new DeleteInformation();
		request.doctorId = AppSession.doctorId;
		request.articleId = article.id;
		// Both callbacks hide the loading view, so it never stays up after a reply.
		refreshHandler.getHintView().showLoading();
		RequestHelper.request(request, new RequestHelper.StringCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				refreshHandler.getHintView().hideLoading();
				// If the adapter reports the stored position still matches the stored article,
				// only that row is removed with animation; otherwise the list may have been
				// reloaded meanwhile, so paging restarts from the first page.
				if (!getAdapter().isPositionChanged(selectedPosition, selectedArticle))
				{
					getAdapter().removeItemWithAnimAndNotifyChanged(selectedPosition);
				} else
				{
					resetPageOffset();
					loadNextPage();
				}
			}
		}, new RequestHelper.ObjectFailCallback()
		{
			@Override
			public void onFail(int statusCode, String error)
			{
				refreshHandler.getHintView().hideLoading();
			}
		});
	}

	@Override
	public void bindHintView(HintViewFramelayout hintView)
	{
		// The null is cast to pick the View.OnClickListener overload, so no retry listener is set.
		hintView.setRetryListener((View.OnClickListener) null);
	}

	@Override
	public String getTitle()
	{
		return "我收藏的文章";
	}

	@Override
	protected boolean isSwipeEnabled()
	{
		return true;
	}

	@Override
	protected boolean isPageable()
	{
		return true;
	}

	private void openArticleDetail(ArticleEntry article)
	{
		ArticleDetailWebViewActivity.start(getActivity(), article, bottomType, shareEvent);
	}

	private void shareArticle(ArticleEntry article)
	{
		refreshHandler.getHintView().showLoading();
		GetArticleDetailRequest request = new GetArticleDetailRequest();
		// The id is passed as a string parameter.
		request.setParam("" + article.id);
		request.setDoctoID(AppSession.doctorId);
		RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback()
		{
			@Override
			public void onSuccess(Serializable response)
			{
				articleDetail = (GetArticleDetailResponse) response;
				refreshHandler.getHintView().hideLoading();
				// A preset selection from the intent skips the share popup and opens the share
				// settings screen with that selection.
				if (shareEvent != null)
				{

					selectedPatientMap.clear();
					AllSelectBean bean = new AllSelectBean();
					bean.isAll = shareEvent.isAllFlag();
					bean.selectedList = shareEvent.getmSelectedPatients();
					bean.type = shareEvent.getType();
					bean.labelName = shareEvent.getLabelName();
					bean.unselectedList = shareEvent.getUnSelectedPatients();
					bean.num = shareEvent.getTotalnum();
					selectedPatientMap.put(shareEvent.getLabelName(), bean);
					// With the all flag, total 30 and 4 unselected give 26; without it the count
					// is the size of the selected list.
					int count = shareEvent.isAllFlag() ? shareEvent.getTotalnum() - shareEvent.getUnSelectedPatients().size() : shareEvent.getmSelectedPatients().size();
					ArticleShareSettingActivity.startWithSelection(getActivity(), selectedPatientMap, new HashMap<String, Integer>(), articleDetail, "", count);
				} else
				{
					showSharePopup();
				}
			}
		}, new RequestHelper.ObjectFailCallback()
		{
			@Override
			public void onFail(int statusCode, String error)
			{
				refreshHandler.getHintView().hideLoading();
				// Status 619 gets a fixed toast saying the article was deleted by its author and
				// cannot be shared; any other failure shows the server's error text.
				if (statusCode == 619)
				{
					ToastUtil.show("文章已被作者删除，无法分享");
				} else
				{
					ToastUtil.show(error);
				}
			}
		});

	}

	private ShareToPatientsEvent shareEvent;
	private void showSharePopup()
	{
		// A local thumbnail is set at once; a remote one arrives later and replaces shareBitmap
		// when ready.
		loadShareThumb();
		sharePopup = new SharePopupWindow(getActivity(), sharePopupListener);
		sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		sharePopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private String labelName;
	private int labelType;
	private GetArticleDetailResponse articleDetail;
	private ArrayList<Patient> selectedPatients = new ArrayList<>();
	private ArrayList<Patient> unselectedPatients = new ArrayList<>();
	private boolean selectAll = false;
	private InternalClickListener sharePopupListener = new InternalClickListener()
	{
		@Override
		public void onClickInternal(View view)
		{
			sharePopup.dismiss();
			String title = articleDetail.body.title;
			String describe = articleDetail.body.describe;
			int id = view.getId();
			if (id == AppResources.IdRes2.mypatient)
			{
				// The map is rebuilt only when selectedPatients is non-empty; otherwise it is
				// passed on as it stands.
				if (CollectionUtils.isNotEmpty(selectedPatients))
				{
					selectedPatientMap.clear();
					AllSelectBean bean = new AllSelectBean();
					bean.isAll = selectAll;
					bean.selectedList = selectedPatients;
					bean.type = labelType;
					bean.labelName = labelName;
					bean.unselectedList = unselectedPatients;
					selectedPatientMap.put(labelName, bean);
				}
				ArticleShareToPatientActivity.launchWithoutCounts(getActivity(), selectedPatientMap, articleDetail);
			} else if (id == AppResources.IdRes2.weixin)
			{
				// Both WeChat targets use the same share URL, title, bitmap and description and
				// differ only in the last flag, true for the pengyouquan view.
				shareHelper.shareToWeixin(articleDetail.shareurl.share_weixin, title, shareBitmap, describe, false);
			} else if (id == AppResources.IdRes2.pengyouquan)
			{
				shareHelper.shareToWeixin(articleDetail.shareurl.share_weixin, title, shareBitmap, describe, true);
			}
		}
	};

	private ShareHelper shareHelper;

	private SharePopupWindow sharePopup;

	private Bitmap shareBitmap;

	private void loadShareThumb()
	{
		// Cleared first so a thumbnail from a previously shared article is never reused.
		shareBitmap = null;
		thumbUrl = articleDetail.body.thumb;
		// With no thumb the default depends on isvideo: 0 uses the article default drawable, any
		// other value the video icon.
		if (thumbUrl == null || StringUtils.isEmpty(thumbUrl))
		{
			if (articleDetail.body.isvideo == 0)
			{
				shareBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), AppResources.DrawableRes2.ngr_article_zixundefault);
			} else
			{
				shareBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), AppResources.DrawableRes2.ngr_article_ic_article_video);
			}
		} else
		{
			// The error and placeholder drawables are only shown by Glide; shareBitmap is set only
			// in onResourceReady, so a failed load leaves it null.
			Glide.with(getActivity())
					.load(thumbUrl)
					.asBitmap()
					.error(getActivity().getResources().getDrawable(AppResources.DrawableRes.doctor_male))
					//添加出错的图片
					.placeholder(getActivity().getResources().getDrawable(AppResources.DrawableRes.doctor_male))
					.into(new SimpleTarget()

					{
						@Override
						public void onResourceReady(Object resource, GlideAnimation glideAnimation)
						{
							setThumb((Bitmap) resource, glideAnimation);
						}

						public void setThumb(Bitmap thumb, GlideAnimation<? super Bitmap> glideAnimation)
						{
							shareBitmap = thumb;
						}
					});
		}

	}

	private String thumbUrl;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Registration here is paired with unregister in onDetach so events reach the fragment
		// only while attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading on each resume shows changes made on screens opened from this list.
		refresh();
	}

	//通知刷新
	public void onEventMainThread(RefreshArticleList event)
	{
		// EventBus delivers this on the main thread, so the refresh can touch the views directly.
		refresh();
	}

	/**
	 * Empty marker event: posting any instance makes every attached instance of this list refresh.
	 */
	public static class RefreshArticleList implements Serializable
	{
	}

	private void confirmSelectArticle(final ArticleEntry any)
	{
		String cancel = getString(AppResources.StringRes.cancel);
		String sure = getString(AppResources.StringRes.sure);
		CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
		dialogBuilder.setMessage("确认选中这篇文章么？");
		dialogBuilder.setTitle("文章选中确认");
		dialogBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		});
		dialogBuilder.setPositiveButton(sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The chosen ArticleEntry itself is posted, so subscribers for that type receive
				// it before the host screen is closed.
				EventBus.getDefault().post(any);
				dialogInterface.dismiss();
				CollectionArticleList.this.finish();
			}
		});
		final CustomDialog dialog = dialogBuilder.create();
		// Button colors are set in the show listener, once the dialog has been shown and its
		// buttons can be fetched.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(
						getActivity(), AppResources.ColorRes.ngr_textColorPrimary));
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(
						getActivity(), AppResources.ColorRes.textColorBlue));
			}
		});
		dialog.show();
	}
}
