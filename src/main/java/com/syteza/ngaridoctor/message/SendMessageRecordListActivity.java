/*
 * Shows the logged-in doctor's group-send records as a paged, swipe-refreshable list inside a
 * hosted fragment. Each record uses one of two row layouts. Article sends get a row with title,
 * image and a highlighted recipient count; other sends get a text row with tips. Tapping a
 * non-article row loads its details through MessageDetailActivity.startByRootId, and a
 * SendSuccessEvent from the resend screen closes this activity.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindAllMassInfoWithPage;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

import eh.entity.msg.MassRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 群发消息记录列表页
 */

public class SendMessageRecordListActivity extends SysFragmentActivity {

	public static void launch(Context context)
	{
		Intent intent = new Intent(context, SendMessageRecordListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The base activity hosts this fragment as its root content.
	 */
	@Override
	public Fragment initRootFragment() {
		return new SendMessageRecordListFragment();
	}


	/**
	 * Marker event with no data; its arrival alone signals that a resend succeeded.
	 */
	public static class SendSuccessEvent
	{

	}

	public static class SendMessageRecordListFragment extends SysListFragment<MassRoot> {

		/**
		 * Kept as a field so the click listener can ask the adapter for the view type of a tapped
		 * row.
		 */
		BaseRecyclerViewAdapter<MassRoot> adapter2=null;
		@Override
		public void onResume() {
			super.onResume();
			// Reloads the list each time the fragment comes back to the foreground, for example
			// after returning from a detail screen.
			refresh();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Paired with the unregister in onDetach, so the fragment receives events only while
			// attached.
			EventBus.getDefault().register(this);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			EventBus.getDefault().unregister(this);
		}

		/**
		 * EventBus calls this on the main thread by its method-name convention; it finishes the
		 * host activity, which exists because the fragment is registered only while attached.
		 */
		public void onEventMainThread(SendSuccessEvent event)
		{
			if(event!=null)
			{
				getActivity().finish();
			}
		}

		@Override
		protected BaseRequest createRequest(int start) {
			FindAllMassInfoWithPage request = new FindAllMassInfoWithPage();
			request.doctorId = AppSession.doctorId;
		    request.start = start;
			return request;
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);



			// Starts the first page load once the host activity has been created.
			loadNextPage();
		}

		@Override
		public void bindHintView(HintViewFramelayout hintView) {

		}

		@Override
		public String getTitle() {
			return "群发记录";
		}

		@Override
		protected boolean isSwipeEnabled() {
			return true;
		}

		@Override
		protected boolean isPageable() {
			return true;
		}

		@Override
		public List<MassRoot> parseList2(Object response) {
			// The response must already be an ArrayList of MassRoot; any other type fails this
			// cast.
			return (ArrayList<MassRoot>) response;
		}

		@Override
		public BaseRecyclerViewAdapter<MassRoot> createAdapter(List<MassRoot> model) {

			adapter2=new BaseRecyclerViewAdapter<MassRoot>(model,R.layout.item_send_record,R.layout.item_send_record_sms) {
				@Override
				public ArrayList<Integer> bindDataToView(VH holder, int position, MassRoot   massRoot) {
					return bindMassRootToView(holder, position, massRoot);
				}
				@Override
				public int getMultiDataViewType(int position, MassRoot data) {
					return getMassRootViewType(position,data);
				}

				public int getMassRootViewType(int position, MassRoot   massRoot) {
					// Article sends get view type 0; every other mass type gets 1.
					if (massRoot.massType==MassRoot.TYPE_ARTICL) {
						return 0;
					}
					return 1;
				}

				public ArrayList<Integer> bindMassRootToView(VH holder, int position, MassRoot   massRoot) {
					if (this.getItemViewType(position)==0) {
						String time = DateUtils.formatDateTime(DateUtils.parse(massRoot.createTimeFormat));
						holder.setText(R.id.tvDate, String.format(getActivity().getString(R.string.massage_sendtime), time));
						holder.setText(com.tortalix.common.doctor.R.id.tv_title, massRoot.otherInfoMap.title);
						holder.setText(R.id.tv_content, massRoot.content);
						holder.setImageUrl(R.id.iv_photo, massRoot.otherInfoMap.imgUrl, R.drawable.zixundefault);
						// The count string resource is split on the character 0, which serves as
						// the placeholder. For a resource of the form "A0B", split[0] is "A" and
						// split[1] is "B", and the blue count is placed between them.
						String[] split = mActivity.getString(R.string.message_share_patirent_count).split("0");
						int textColor = getActivity().getResources().getColor(R.color.ngr_textColorSecondary);
						int noticColor = getActivity().getResources().getColor(R.color.textColorBlue);

						holder.setColoredText(R.id.tv_patient_count, new Pair[]{
								new Pair(split[0], textColor),
								new Pair(massRoot.sendNumber + "", noticColor),
								new Pair(split[1], textColor)
						});	
					}else {

						String time = DateUtils.formatDateTime(DateUtils.parse(massRoot.createTimeFormat));
						holder.setText(R.id.tvDate, String.format(getActivity().getString(R.string.massage_sendtime), time));
						holder.setText(R.id.tv_content, massRoot.content);

						// Non-article rows show the record's tips text in the count view instead
						// of a colored count.
						holder.setText(R.id.tv_patient_count,massRoot.tips);
					}
					return null;
				}
			};

			adapter2.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<MassRoot>(){

				@Override
				public void onItemClick(View view, int position, MassRoot data) {
					handleItemClick(view,position,data);
				}
				public void handleItemClick(View view, int position, MassRoot   massRoot) {
					// Article rows ignore taps; other rows open the detail fetched by root id.
					if (adapter2.getItemViewType(position)==0) {
						return;
					}
					MessageDetailActivity.startByRootId(getActivity(), massRoot.rootId);
				}
			});
			return adapter2;
		}


	}
}
