/*
 * Shows the photos passed in through the intent in a swipeable gallery. The user can tag the
 * current photo with a document type from a grid below it and delete photos from the top bar.
 * resloveIntent fills docList and the flags, and onCreate builds the gallery and the type grid
 * from them. The gallery listeners keep the grid highlight and the title in step with the current
 * photo. Leaving by the back key or the left bar button posts a PhotoMarkEditEvent carrying the
 * edited list unless feedbackDetail is set, and deleting the only remaining photo posts the
 * emptied list and closes.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.gallery.SysGallery;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.emr.data.PhotoGalleryAdapter;
import com.syteza.ngaridoctor.emr.data.PicTypeGridAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.PatientResources;
import de.greenrobot.event.EventBus;

import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

@Route(path="/emr/photoedit")
public class EMRPhotoEditActivity extends SysFragmentActivity
{

	/**
	 * Photos being edited, read from the intent; this same list object is given to photoAdapter
	 * and posted back in PhotoMarkEditEvent.
	 */
	private ArrayList<DocTransferBean> docList;

	private SysGallery photoGallery;

	private PhotoGalleryAdapter photoAdapter;

	private PicTypeGridAdapter picTypeAdapter;

	private GridView picTypeGrid;

	private int selectedTypeIndex;

	private int docCount;

	private boolean fromCertificate;

	private int initIndex = 0;

	/**
	 * In feedback mode the type grid starts hidden, and the title shows a position counter instead
	 * of a type name.
	 */
	private boolean isFeedback = false;
	private boolean feedbackDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// By this point docList must already hold at least one entry, set from the intent by
		// resloveIntent.
		super.onCreate(savedInstanceState
				, PatientResources.LayoutRes.ngr_patient_activity_emr_photo_edit
				, PatientResources.IdRes2.topbar_fragment
				, -1
		);

		this.docCount = docList.size();
		// drop the trailing "add" placeholder item
		if (docList.get(docList.size() - 1).plusFlag)
		{
			docList.remove(docList.size() - 1);
		}

		photoGallery = (SysGallery) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.gy);
		photoAdapter = new PhotoGalleryAdapter(docList);
		photoGallery.setAdapter(photoAdapter);

		photoGallery.setOnItemClickListener(picTypeToggleListener);
		photoGallery.setOnItemSelectedListener(galleryItemSelectedListener);

		// initIndex comes from the intent, and the title is set for the same index, e.g. index 1
		// of 4 photos shows 2/4.
		photoGallery.setSelection(initIndex);

		initPicTypeGrid();
		updateTitle(initIndex);
	}

	private void initPicTypeGrid()
	{

		this.picTypeGrid = (GridView) this.findViewById(com.syteza.ngaridoctor.patient.PatientResources.IdRes2.picTypeGrid);
		if (isFeedback)
		{
			picTypeGrid.setVisibility(View.GONE);
		}
		picTypeGrid.setBackgroundColor(0x77000000);
		picTypeAdapter = new PicTypeGridAdapter(Otherdoc.mDocTypeDic, picTypeGrid);
		picTypeAdapter.setTextColor(0xfffffff0);
		picTypeGrid.setAdapter(picTypeAdapter);
		picTypeGrid.setOnItemClickListener(picTypeClickListener);
	}

	AdapterView.OnItemClickListener picTypeClickListener = new ItemClickListener()
	{
		@Override
		public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
		{
			// The type is stored as the grid position in string form, e.g. tapping the third type
			// stores "2". refreshPicType and the selection listener parse it back to an index into
			// Otherdoc.mDocTypeDic.
			docList.get(photoGallery.getSelectedItemPosition()).otherDoc.setDocType(String.valueOf(position));
			selectedTypeIndex = position;
			refreshPicType();
		}
	};

	private void refreshPicType()
	{
		this.picTypeAdapter.setSelectedIndex(selectedTypeIndex);
		this.picTypeAdapter.notifyDataSetChanged();
		// Outside feedback mode the title becomes the current photo's type name, found by parsing
		// its stored index.
		if (!isFeedback)
		{
			((TopbarFragment) mFragmentTopBar).setTitle(Otherdoc.mDocTypeDic.get(Integer.parseInt(docList.get(photoGallery.getSelectedItemPosition()).otherDoc.getDocType())));
		}

	}

	AdapterView.OnItemClickListener picTypeToggleListener = new ItemClickListener()
	{
		@Override
		public void onItemClicked(AdapterView<?> parent, View view, int position, long id)
		{
			// A photo tap toggles full-screen viewing. Outside feedback mode the grid and top bar
			// can be shown again; in feedback mode they stay hidden once hidden.
			if (picTypeGrid.getVisibility() == View.VISIBLE)
			{
				picTypeGrid.setVisibility(View.GONE);
				mFragmentManager.beginTransaction().hide(mFragmentTopBar).commit();
				photoAdapter.setFullScreen(true);
			}
			else if (!isFeedback)
			{
				picTypeGrid.setVisibility(View.VISIBLE);
				mFragmentManager.beginTransaction().show(mFragmentTopBar).commit();
				photoAdapter.setFullScreen(false);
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
				// A photo with no type yet leaves selectedTypeIndex and the grid highlight as they
				// were for the previous photo.
				if (!StringUtils.isEmpty(docList.get(position).otherDoc.getDocType()))
				{
					selectedTypeIndex = Integer.valueOf(docList.get(position).otherDoc.getDocType());
					refreshPicType();
				}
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
		// The extra keys, including "feedbackDetial", must match what the launching code puts in
		// the intent.
		this.docList = (ArrayList<DocTransferBean>) intent.getSerializableExtra("mDocList");
		initIndex = intent.getIntExtra("initIndex", 0);
		isFeedback = intent.getBooleanExtra("isFeedback", false);
		feedbackDetail = intent.getBooleanExtra("feedbackDetial", false);
		fromCertificate = intent.getBooleanExtra("fromCertificate", false);
	}

	@Override
	public Object getInstanceParam(Object instance)
	{
		if (instance.getClass() == TopbarFragment.class)
		{
			TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
			param.setLayoutId(PatientResources.LayoutRes.fragment_bar_top_1);
			param.setLeftId(PatientResources.DrawableRes2.ngr_entrysource_back_white);
			param.setTextColor(0xfffffff0);
			param.setBackgroundColor(0xff323232);
			param.setRightId(PatientResources.DrawableRes2.ngr_patient_la);
			return param;
		}
		return null;
	}

	@Override
	public void handle(View v, Object obj)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == PatientResources.IdRes2.left)
			{
				// When feedbackDetail is set the screen closes without reporting the list back.
				if (!feedbackDetail)
				{
					EventBus.getDefault().post(new PhotoMarkEditEvent(docList));
				}
				finish();
			}
			else if (id == PatientResources.IdRes2.right)
			{
				// Deleting the only photo clears the list and posts it empty, then closes.
				if (docList.size() == 1)
				{
					docList.clear();
					EventBus.getDefault().post(new PhotoMarkEditEvent(docList));
					finish();
					return;
				}
				int index = photoGallery.getSelectedItemPosition();
				docList.remove(index);
				photoAdapter.notifyDataSetChanged();
				// Keeps the selection in range after removal, e.g. deleting index 2 of 3 photos
				// leaves 2 photos and selects index 1.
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

	/**
	 * The counter is one-based over the current list size, e.g. index 0 with 3 photos shows 1/3; 0
	 * is View.VISIBLE.
	 */
	private void updateTitle(int index)
	{
		((TopbarFragment) mFragmentTopBar).setTitle(index + 1 + "/" + docList.size());
		((TopbarFragment) mFragmentTopBar).setTitleVisibility(0);
	}

	@Override
	public void onBackPressed()
	{
		// Same reporting rule as the left bar button.
		if (!feedbackDetail) {
			EventBus.getDefault().post(new PhotoMarkEditEvent(docList));
		}
		finish();
	}

}
