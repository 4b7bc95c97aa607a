/*
 * Searches the signed-in doctor's patients or relation labels by text and shows the results in a
 * list that pages 15 rows at a time. start() passes the search type and initial text as extras,
 * onCreate reads them, and initViews wires the views and runs the first loadData. Pressing the
 * keyboard's search action runs startSearch, which resets paging and reloads; scrolling to the end
 * raises pageOffset by 15 and loads the next page. loadData's handleResponse replaces the list and
 * adapter on the first page and appends to them on later pages, while onError steps the offset
 * back.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.patient.data.RelationLabelAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.SearchPatientTagnameResponse;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SearchOnlyPatientOrLableActivity extends SysFragmentActivity
		implements TextWatcher, TextView.OnEditorActionListener {

	private PtrFrameLayout ptrFrame;
	private RefreshHandler refreshHandler;
	private SysEditText searchEditText;
	private Button cancelButton;
	private ListView listView;
	private LinearLayout emptyLayout;
	/**
	 * Type 1 selects patient results and type 2 selects label results; onCreate overwrites this
	 * with the "mType" extra, which is 0 when that extra is absent.
	 */
	private int searchType = 1;
	private PatientListAdapter patientAdapter;
	private RelationLabelAdapter labelAdapter;
	/**
	 * Index of the first row requested from the server; it moves in steps of 15, the page size
	 * sent with each request.
	 */
	private int pageOffset = 0;
	/**
	 * Backs patientAdapter; the first page replaces this list and later pages append to it.
	 */
	private List<Patient> patientList = new ArrayList<Patient>();
	private List<RelationLabel> labelList = new ArrayList<RelationLabel>();
	/** 搜索内容 */
	private String searchContent;
	private InputMethodManager inputMethodManager;

	/**
	 * The extra keys written here must match the keys onCreate reads back.
	 */
	public static void start(Context context, int tpye, String content) {
		Intent intent = new Intent(context, SearchOnlyPatientOrLableActivity.class);
		intent.putExtra("mType", tpye);
		intent.putExtra("searchContent", content);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PatientResources.LayoutRes.ngr_patient_activity_searchonlypatientorlable);
		// When the login check fails, onCreate returns before initViews, so the view fields and
		// refreshHandler are never assigned.
		if (!AppSession.getInstance().checkLogin(this)) {
			return;
		}

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		searchType = intent.getIntExtra("mType", 0);
		searchContent = intent.getStringExtra("searchContent");

		initViews();
	}

	private void initViews() {
		findViewById(PatientResources.IdRes.llback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		// 加载更多
        ptrFrame = (PtrFrameLayout) findViewById(PatientResources.IdRes.material_style_ptr_frame);
		refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
		// Pull-to-refresh is turned off, leaving only load-more at the bottom of the list.
		refreshHandler.setRefreshEnable(false);

		refreshHandler.setLoadMoreEnabled(true);
		refreshHandler.setHintEnabled(false);
		refreshHandler.setOnLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The offset is advanced before the request is sent; if it fails, onError
				// subtracts 15 so a retry asks for the same page, for example 15 goes back to 0.
				pageOffset += 15;
				loadData();
			}
		});
		listView = refreshHandler.getListView();

		emptyLayout = (LinearLayout) findViewById(PatientResources.IdRes.ll_quesheng);

		listView.setOnItemClickListener(mNoDoubleItemClickListener);
		
		cancelButton = (Button) findViewById(PatientResources.IdRes.btncancel);
		cancelButton.setOnClickListener(mNoDoubleClickListener);
		searchEditText = (SysEditText) findViewById(PatientResources.IdRes.edtsearchcontent);

		searchEditText.setText(searchContent);
		// Puts the cursor after the prefilled text.
		searchEditText.setSelection(searchEditText.length());
		searchEditText.setDelIconShow(true);
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnEditorActionListener(this);

		// Runs the first search with the text passed to start(); empty text only hides both result
		// views.
		loadData();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == PatientResources.IdRes.btncancel) {
			// Posts a CloseEvent on the default EventBus before this screen finishes.
			EventBus.getDefault().post(new SearchTagNamePatientActivity.CloseEvent());
			finish();
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose view has this id react. Type 2 opens the patient list in mode 3 for the
		// tapped label's name and id; any other type opens the tapped patient's info by mpiId.
		if (view.getId() == PatientResources.IdRes.list_item_patient) {
			if (searchType == 2) {
				PatientListNewActivity.start(SearchOnlyPatientOrLableActivity.this, 3, labelList.get(position).labelName,
						labelList.get(position).labelId);
			}else {
				PatientAvatarLoader.startPatientInfo(SearchOnlyPatientOrLableActivity.this, patientList.get(position).getMpiId(), false);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the field hides both the list and the empty state; a new search starts only
		// from the keyboard's search action.
		if (TextUtils.isEmpty(s)) {
			hideResults();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The dialog is shown first, so the empty-query path must dismiss it again before
		// returning.
		LoadingDialog.show(this);
		if (StringUtils.isEmpty(searchContent)) {
			LoadingDialog.dismiss();
			hideResults();
			return;
		}
		// Sends the doctor id, query, type, offset and a page size of 15; the subscription is
		// bound to the activity lifecycle until DESTROY.
		HttpClient.getInstance().create(PatientHttpApi.class).getPatientAndLabel(AppSession.doctorId,searchContent, searchType, pageOffset, 15)
				.compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
				.subscribe(new ResponseObserver() {
					@Override
					public void onNext(Object response) {
						handleResponse((SearchPatientTagnameResponse) response);
					}

					@Override
					public void onError(Throwable e) {
						refreshHandler.refreshComplete();
						refreshHandler.loadMoreComplete();
						LoadingDialog.dismiss();
						// Undoes the step made in onLoadMore; the first page (offset 0) is left as
						// is.
						if (pageOffset != 0) {
							pageOffset -= 15;
						}
					}

					@Override
					public void onSubscribe(@NonNull Disposable d) {
					}

					@Override
					public void onComplete() {
						LoadingDialog.dismiss();
						refreshHandler.refreshComplete();
						refreshHandler.loadMoreComplete();
					}

					public void handleResponse(SearchPatientTagnameResponse response) {
						LoadingDialog.dismiss();
						hideKeyboard();

						refreshHandler.refreshComplete();
						refreshHandler.loadMoreComplete();

						// Offset 0 means a new search, so the list, adapter and visibility of the
						// list and empty views are all rebuilt from the response.
						if (pageOffset == 0) {
							if (searchType == 1) {
								patientList = response.patientList;

								if (patientList.size() > 0) {
									ptrFrame.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
								} else {
									ptrFrame.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}

								// A page shorter than 15 rows means nothing follows; for example,
								// 9 results turn load-more off.
								if (patientList.size() < 15) {
									refreshHandler.setLoadMoreEnabled(false);
								}

								patientAdapter = new PatientListAdapter(SearchOnlyPatientOrLableActivity.this,
										patientList);
								listView.setAdapter(patientAdapter);
							}

							if (searchType == 2) {
								labelList = response.labelList;

								if (labelList.size() > 0) {
									ptrFrame.setVisibility(View.VISIBLE);
									emptyLayout.setVisibility(View.GONE);
								} else {
									ptrFrame.setVisibility(View.GONE);
									emptyLayout.setVisibility(View.VISIBLE);
								}

								if (labelList.size() < 15) {
									refreshHandler.setLoadMoreEnabled(false);
								}

								labelAdapter = new RelationLabelAdapter(SearchOnlyPatientOrLableActivity.this,
										labelList);
								listView.setAdapter(labelAdapter);
							}
						} else {
							// 追加下一页数据
							if (searchType == 1) {
								List<Patient> morePatients = response.patientList;
								if (morePatients != null) {
									patientList.addAll(morePatients);
								}
								if (morePatients == null || morePatients.size() < 15) {
									refreshHandler.setLoadMoreEnabled(false);
								}
								patientAdapter.notifyDataSetChanged();
							} else {
								List<RelationLabel> moreLabels = response.labelList;
								if (moreLabels != null) {
									labelList.addAll(moreLabels);
								}
								if (moreLabels == null || moreLabels.size() < 15) {
									refreshHandler.setLoadMoreEnabled(false);
								}
								labelAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Hides both the result list and the empty-state layout, leaving neither visible.
	 */
	private void hideResults() {
		emptyLayout.setVisibility(View.GONE);
		ptrFrame.setVisibility(View.GONE);
	}

	@Override
	public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
		switch (actionId) {
		// Only the search action is consumed; other editor actions return false and go to default
		// handling.
		case EditorInfo.IME_ACTION_SEARCH:
			startSearch();
			return true;
		default:
			return false;
		}
	}

	private void startSearch() {
		pageOffset = 0;
		// Load-more is turned back on because a short page from an earlier search may have turned
		// it off.
		refreshHandler.setLoadMoreEnabled(true);
		// The text is copied here, so later load-more pages reuse this query even if the field is
		// edited afterwards.
		searchContent = searchEditText.getText().toString();
		loadData();
	}

	private void hideKeyboard() {
		if (inputMethodManager != null) {
			// Hides the soft keyboard using the window token of the decor view.
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * No-op overrides of the base activity's hooks; getInstanceParam always returns null.
	 */
	@Override
	public void resloveIntent(Intent paramIntent) {
		
	}

	@Override
	public void handle(View view, Object paramObject) {
		
	}

	@Override
	public Object getInstanceParam(Object param) {
		return null;
	}
}
