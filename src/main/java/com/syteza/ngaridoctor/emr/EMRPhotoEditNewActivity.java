/*
 * Edit screen for a batch of record photos. The user swipes through them, gives each a document
 * type from a grid, sets each photo's medical date with a date picker, deletes photos, and
 * submits. onCreate first prepares every entry: outside preview mode it applies defaultType to
 * untyped photos, and it normalises each medical date to yyyy-MM-dd, defaulting to today. Gallery
 * selection drives the grid highlight, the counter title and the date label. Submit, the
 * navigation icon, deleting the last photo, and back in preview mode post a PhotoMarkEditEvent
 * with docList, className and isPreview.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.gallery.SysGallery;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.emr.data.PhotoGalleryAdapter;
import com.syteza.ngaridoctor.emr.data.PicTypeListAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.PatientResources;
import de.greenrobot.event.EventBus;

import eh.entity.cdr.Otherdoc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@Route(path="/emr/photoeditnew")
public class EMRPhotoEditNewActivity extends SysFragmentActivity
{

	private ArrayList<DocTransferBean> docList;

	private SysGallery photoGallery;

	private PhotoGalleryAdapter photoAdapter;

	private PicTypeListAdapter picTypeAdapter;

	private GridView picTypeGrid;

	private int selectedType;

	private int initialCount;

	/**
	 * Preview mode shows the navigation icon instead of submit and cancel, and skips applying
	 * defaultType.
	 */
	private boolean isPreview;

	private String className;

	private TextView titleText;

	private TextView cancelText;

	private TextView submitText;

	private TextView timeText;

	private ImageView navigationIcon;

	private ImageView deleteIcon;

	/**
	 * A type code compared against the values of Otherdoc.mDocTypeList, not a grid position.
	 */
	private String defaultType;

	private int initIndex = 0;

	private LinearLayout bottomContainer;

	private boolean isFeedback = false;
	private boolean feedbackDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(PatientResources.LayoutRes.ngr_patient_activity_emr_photo_edit_new);

		// Read here from getIntent rather than in resloveIntent, before the preparation loop below
		// uses it.
		this.isPreview = getIntent().getBooleanExtra("isPreview", false);

		// docList must already hold at least one entry, set from the intent by resloveIntent.
		this.initialCount = docList.size();
		// drop the trailing "add" placeholder item
		if (docList.get(docList.size() - 1).plusFlag)
		{
			docList.remove(docList.size() - 1);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = sdf.format(new Date());
		for (DocTransferBean db :
				docList)
		{
			if (StringUtils.isEmpty(db.otherDoc.getDocType()) && !isPreview)
			{
				// With no defaultType the photo stays untyped, so allTypesChosen blocks submission
				// until a type is picked.
				if (StringUtils.isEmpty(defaultType))
				{
					db.otherDoc.setDocType(null);
				}
				else
				{
					db.otherDoc.setDocType(defaultType);
					// Finds the key whose code equals defaultType and takes the display text for
					// that key from mDocTypeDic. With no match the text is left unchanged, and
					// with several matches the last one wins.
					for (int key :
							Otherdoc.mDocTypeList.keySet())
					{
						if (defaultType.equals(Otherdoc.mDocTypeList.get(key)))
						{
							db.otherDoc.setDocTypeText(Otherdoc.mDocTypeDic.get(key));
						}
					}
				}

			}
			// An untyped date becomes today's yyyy-MM-dd value.
			if (StringUtils.isEmpty(db.otherDoc.getMedicalDate()))
			{
				db.otherDoc.setMedicalDate(nowTime);
			}
			// Keeps only the first 10 characters, the length of a yyyy-MM-dd value, so any time
			// part is dropped. Stored dates must be at least that long.
			db.otherDoc.setMedicalDate(db.otherDoc.getMedicalDate().substring(0, 10));
		}

		deleteIcon = (ImageView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.iv_delete);
		navigationIcon = (ImageView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.actionbar_navigation);
		bottomContainer = (LinearLayout) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.ll_bottom_container);
		titleText = (TextView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_title);
		cancelText = (TextView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_cancle);
		submitText = (TextView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_submit);
		timeText = (TextView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_select_time);

		photoGallery = (SysGallery) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.gy);
		photoAdapter = new PhotoGalleryAdapter(docList);
		photoGallery.setAdapter(photoAdapter);

		photoGallery.setOnItemClickListener(bottomToggleListener);
		photoGallery.setOnItemSelectedListener(galleryItemSelectedListener);

		photoGallery.setSelection(initIndex);

		// The label starts with today's date; galleryItemSelectedListener replaces it with the
		// selected photo's own date.
		timeText.setText("病历生成时间  " + (new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		initPicTypeGrid();
		updateTitle(initIndex);

		setClickableItems(new int[] {
				com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_submit,
				com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_select_time,
				com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_cancle,
				com.syteza.ngaridoctor.patient.PatientResources.IdRes2.iv_delete,
				com.syteza.ngaridoctor.patient.PatientResources.IdRes2.actionbar_navigation

		});

		// Preview exits only through the navigation icon or back; edit mode offers submit and
		// cancel.
		if (isPreview)
		{
			navigationIcon.setVisibility(View.VISIBLE);
			submitText.setVisibility(View.GONE);
			cancelText.setVisibility(View.GONE);
		}
		else
		{
			navigationIcon.setVisibility(View.GONE);
			submitText.setVisibility(View.VISIBLE);
			cancelText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false at the first photo with an empty type, and true for an empty list.
	 */
	private boolean allTypesChosen()
	{
		for (DocTransferBean otherDoc :
				docList)
		{
			if (StringUtils.isEmpty(otherDoc.otherDoc.getDocType()))
			{
				return false;
			}
		}
		return true;
	}

	private void initPicTypeGrid()
	{
		this.picTypeGrid = (GridView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.picTypeGrid);
		if (isFeedback)
		{
			picTypeGrid.setVisibility(View.GONE);
		}
		picTypeAdapter = new PicTypeListAdapter(this.getActivity());
		picTypeGrid.setAdapter(picTypeAdapter);
		picTypeGrid.setOnItemClickListener(picTypeClickListener);
	}

	AdapterView.OnItemClickListener picTypeClickListener = new ItemClickListener()
	{
		@Override
		public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
		{
			// when no photo has a type yet, the chosen type is applied to all of them
			boolean mustSetAll = true;
			// mustSetAll stays true only when every photo's type is empty, so the first pick
			// applies to the whole batch.
			for (DocTransferBean otherDoc :
					docList)
			{
				if (!StringUtils.isEmpty(otherDoc.otherDoc.getDocType()))
				{
					mustSetAll = false;
				}
			}
			if (mustSetAll)
			{
				for (DocTransferBean otherDoc :
						docList)
				{
					otherDoc.otherDoc.setDocType(Otherdoc.mDocTypeList.get(position));
					otherDoc.otherDoc.setDocTypeText(Otherdoc.mDocTypeDic.get(position));
				}
			}
			// The tapped position is the key into both maps: mDocTypeList gives the stored code
			// and mDocTypeDic the display text. For example, position 1 writes mDocTypeList.get(1)
			// and mDocTypeDic.get(1).
			docList.get(photoGallery.getSelectedItemPosition()).otherDoc.setDocType(Otherdoc.mDocTypeList.get(position));
			docList.get(photoGallery.getSelectedItemPosition()).otherDoc.setDocTypeText(Otherdoc.mDocTypeDic.get(position));
			selectedType = position;
			refreshPicType();
		}
	};

	private void refreshPicType()
	{
		this.picTypeAdapter.setSelectedIndex(selectedType);
		this.picTypeAdapter.notifyDataSetChanged();
		if (!isFeedback)
		{
		}

	}

	enum AnimateDirect
	{
		UP, DOWN
	}

	/**
	 * UP means the bottom panel is in view; each photo tap flips the value and animates the panel.
	 */
	private AnimateDirect animDirection = AnimateDirect.UP;

	AdapterView.OnItemClickListener bottomToggleListener = new ItemClickListener()
	{
		@Override
		public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
		{
			if (animDirection == AnimateDirect.UP)
			{
				animDirection = AnimateDirect.DOWN;
				// Slides the panel down by its own measured height, out of view, over 300 ms;
				// translation 0 brings it back.
				bottomContainer.animate().translationY(bottomContainer.getMeasuredHeight()).setDuration(300).start();
			}
			else
			{
				animDirection = AnimateDirect.UP;
				bottomContainer.animate().translationY(0).setDuration(300).start();
			}
		}
	};

	AdapterView.OnItemSelectedListener galleryItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (isFeedback)
			{
				updateTitle(position);
			}
			else
			{
				// Maps the stored code back to its key for the highlight, and an untyped photo
				// passes -1 to the adapter. If no key matches, selectedType keeps its previous
				// value.
				String docType = docList.get(position).otherDoc.getDocType();
				if (StringUtils.isEmpty(docType))
				{
					selectedType = -1;
				}
				else
				{
					for (int key : Otherdoc.mDocTypeList.keySet())
					{
						if (docType.equals(Otherdoc.mDocTypeList.get(key)))
						{
							selectedType = key;
						}
					}
				}
				refreshPicType();
				updateTitle(position);
				// Shows the date stored on the newly selected photo.
				timeText.setText("病历生成时间  " + docList.get(photoGallery.getSelectedItemPosition()).otherDoc.getMedicalDate());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	@Override
	public void resloveIntent(Intent intent)
	{
		this.docList = (ArrayList<DocTransferBean>) intent.getSerializableExtra("mDocList");
		initIndex = intent.getIntExtra("initIndex", 0);
		isFeedback = intent.getBooleanExtra("isFeedback", false);
		feedbackDetail = intent.getBooleanExtra("feedbackDetial", false);
		className = intent.getStringExtra("className");
		defaultType = intent.getStringExtra("defaultType");
	}

	@Override
	public void handle(View v, Object obj)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == PatientResources.IdRes2.tv_cancle)
			{
				// Closes at once without posting, so the edits are discarded.
				finish();
			}
			else if (id == PatientResources.IdRes2.right)
			{
				// Deleting the only photo clears the list and reports it empty before closing.
				if (docList.size() == 1)
				{
					docList.clear();
					EventBus.getDefault().post(new PhotoMarkEditEvent(docList, className, isPreview));
					finish();
					return;
				}
				int index = photoGallery.getSelectedItemPosition();
				docList.remove(index);
				photoAdapter.notifyDataSetChanged();
				// Keeps the selection in range, e.g. deleting index 2 of 3 photos selects index 1.
				if (index >= docList.size())
				{
					index = docList.size() - 1;
				}
				photoGallery.setSelection(index);
				if (isFeedback)
				{
					updateTitle(index);
				}
			}
		}
	}

	private void updateTitle(int index)
	{
		// One-based counter, e.g. index 0 of 3 photos shows 1/3.
		titleText.setText(index + 1 + "/" + docList.size());
	}

	@Override
	public void onBackPressed()
	{
		// Outside preview mode, back leaves without reporting, so unsubmitted edits are dropped.
		if (isPreview)
		{
			EventBus.getDefault().post(new PhotoMarkEditEvent(docList, className, isPreview));
		}
		finish();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_select_time)
		{
			// The boolean array enables only the year, month and day columns, and the range ends
			// today. The chosen date is written to the current photo and to the label in the same
			// yyyy-MM-dd form.
			new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener()
			{
				@Override
				public void onTimeSelect(Date date, View v)
				{//选中事件回调
					docList.get(photoGallery.getSelectedItemPosition()).otherDoc.setMedicalDate((new SimpleDateFormat("yyyy-MM-dd")).format(date));
					timeText.setText("病历生成时间  " + (new SimpleDateFormat("yyyy-MM-dd")).format(date));
				}
			}).setType(new boolean[] { true, true, true, false, false, false })
					.setRangDate(null, Calendar.getInstance())
					.setDate(Calendar.getInstance())
					.setTitleText("选择时间")
					.build()
					.show();
		}
		else if (id == com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_cancle)
		{
			// Only the second listener acts, calling onBackPressed; that reports the list only in
			// preview mode.
			CustomDialog.showConfirmDialog(getActivity(), "当前内容没保存，确定退出吗？", "取消", "退出", new ConfirmListener()
			{
				@Override
				public void confirminterface()
				{
				}
			}, new ConfirmListener()
			{
				@Override
				public void confirminterface()
				{
					onBackPressed();
				}
			});
		}
		else if (id == com.syteza.ngaridoctor.patient.PatientResources.IdRes2.iv_delete)
		{
			// Same deletion as the bar button, except the counter title is always refreshed here.
			if (docList.size() == 1)
			{
				docList.clear();
				EventBus.getDefault().post(new PhotoMarkEditEvent(docList, className, isPreview));
				finish();
				return;
			}
			int index = photoGallery.getSelectedItemPosition();
			docList.remove(index);
			photoAdapter.notifyDataSetChanged();
			if (index >= docList.size())
			{
				index = docList.size() - 1;
			}
			photoGallery.setSelection(index);
			updateTitle(index);
		}
		else if (id == com.syteza.ngaridoctor.patient.PatientResources.IdRes2.tv_submit)
		{

			// Every photo needs a type before the batch is reported; otherwise a toast asks for
			// one and the screen stays open.
			if (allTypesChosen())
			{
				EventBus.getDefault().post(new PhotoMarkEditEvent(docList, className, isPreview));
				finish();
			}
			else
			{
				ToastUtil.show("请先选择病历类型");
			}
		}
		else if (id == PatientResources.IdRes2.actionbar_navigation)
		{
			// Reports the list whatever the type state, since preview mode does not check types.
			EventBus.getDefault().post(new PhotoMarkEditEvent(docList, className, isPreview));
			finish();
		}
	}
}
