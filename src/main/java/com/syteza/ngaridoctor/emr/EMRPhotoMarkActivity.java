/*
 * Lets the user review the photos whose paths arrive in the intent, delete all but the last one,
 * and pick one document type for the whole set from a grid. The initial type comes from the
 * curretIndex extra, and onItemClick moves the single highlighted choice. The right bar text posts
 * a PhotoMarkEvent with the remaining paths, the chosen type position and className, while the
 * left text closes without posting.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.emr.data.PhotoMarkAdapter;
import com.syteza.ngaridoctor.emr.data.PicTypeGridAdapter;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.patient.PatientResources;
import de.greenrobot.event.EventBus;

import eh.entity.cdr.Otherdoc;

import java.util.ArrayList;

@Route(path="/emr/photomark")
public class EMRPhotoMarkActivity extends SysFragmentActivity
{

	private ArrayList<String> pathList;

	private GridView photoGrid;

	private GridView picTypeGrid;

	private PhotoMarkAdapter photoAdapter;

	/**
	 * Passed to PhotoMarkAdapter unchanged; -1 when the intent has no count.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState
				, PatientResources.LayoutRes.ngr_patient_activity_emr_photo_mark
				, PatientResources.IdRes2.topbar_fragment
				, -1
		);

		initPhotoGrid();
		initPicTypeGrid();
	}

	private void initPhotoGrid()
	{
		photoGrid = (GridView) this.findViewById(PatientResources.IdRes2.gridView1);
		// pathList, count and currentIndex must already be set by resloveIntent before this runs.
		photoAdapter = new PhotoMarkAdapter(this, this.pathList, this.deleteListener, this.count, this.currentIndex);
		photoGrid.setAdapter(photoAdapter);
	}

	PhotoMarkAdapter.PhotoDeleteListener deleteListener = new PhotoMarkAdapter.PhotoDeleteListener()
	{
		@Override
		public void onDelete(View v, int index)
		{
			// the last remaining photo cannot be deleted
			if (pathList != null && pathList.size() == 1)
			{
				CustomDialog.showConfirm(EMRPhotoMarkActivity.this, getString(PatientResources.StringRes2.ngr_patient_emr_tv_shanchutishi), null);
				return;
			}
			// Removes the path at the index the adapter reports, then refreshes the grid.
			pathList.remove(index);
			photoAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Grid position of the chosen type, posted as-is with PhotoMarkEvent.
	 */
	private int selectedType = 0;

	private int currentIndex;

	private PicTypeGridAdapter picTypeAdapter;

	private void initPicTypeGrid()
	{

		this.picTypeGrid = (GridView) this.findViewById(PatientResources.IdRes2.picTypeGrid);
		this.picTypeAdapter = new PicTypeGridAdapter(Otherdoc.mDocTypeDic, this.picTypeGrid);
		// A nonzero currentIndex selects the type one position lower, e.g. 3 selects position 2; 0
		// keeps position 0.
		if (this.currentIndex != 0)
		{
			this.selectedType = this.currentIndex - 1;
		}
		picTypeAdapter.setSelectedIndex(selectedType);
		picTypeGrid.setAdapter(picTypeAdapter);
		picTypeGrid.setOnItemClickListener(mNoDoubleItemClickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only one type is highlighted at a time; a new tap replaces the earlier choice.
		this.selectedType = position;
		this.picTypeAdapter.setSelectedIndex(this.selectedType);
		this.picTypeAdapter.notifyDataSetChanged();
	}

	private String className;
	@Override
	public void resloveIntent(Intent intent)
	{
		this.pathList = (ArrayList<String>) intent.getSerializableExtra("pathList");
		this.count = intent.getIntExtra("count", -1);
		// The key is spelled "curretIndex" and must match the launching intent.
		this.currentIndex = intent.getIntExtra("curretIndex", 0);
		this.className = intent.getStringExtra("className");
	}

	@Override
	public Object getInstanceParam(Object instance)
	{
		if (instance.getClass() == TopbarFragment.class)
		{
			TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
			param.setLayoutId(PatientResources.LayoutRes.fragment_bar_top_1);

			param.setLeftTextColor(getColorBase(PatientResources.Color2.ngr_titlebarMainTextColor));
			param.setLeftText(getText(PatientResources.StringRes2.ngr_patient_cancel).toString());
			param.setLeftTextEnabled(true);

			param.setRightTextColor(getColorBase(PatientResources.Color2.ngr_titlebarMainTextColor));
			param.setRightText("完成");

			param.setText(getText(PatientResources.StringRes2.ngr_patient_emr_tv_select_pic_type).toString());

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
			if (id == PatientResources.IdRes2.lefttext)
			{
				finish();
			}
			else if (id == PatientResources.IdRes2.righttext)
			{
				// Posts whatever paths survived deletion together with the type position.
				EventBus.getDefault().post(new PhotoMarkEvent(pathList, this.selectedType, className));
				finish();
			}
		}
	}
}
