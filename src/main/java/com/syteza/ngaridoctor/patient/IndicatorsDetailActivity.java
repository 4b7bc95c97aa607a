/*
 * Shows the readings of one patient indicator over a selectable period as a chart, with the
 * related treatment plans listed below. start either opens this activity with the patient id and
 * the indicator in the intent or, when Config.serverName is non-empty, opens a web page instead.
 * The indicator and mpid live in static fields, so every launch or PatientIndicator event
 * overwrites them for the whole process. Data reloads on every onResume and every period change.
 * EventBus events from the chart set the date and value readout, and PatientIndicator events
 * switch the indicator shown.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.ToastHolder;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.PatientIndicatorAndPlanResponse;
import com.syteza.ngaridoctor.patient.data.TreatmentPlanAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.IndicatorsView;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.PatientIndicator;

import java.util.ArrayList;
import java.util.List;

public class IndicatorsDetailActivity extends SysFragmentActivity {
	private IndicatorsView indicatorsView;
	private TextView    nameText;
	/**
	 * Static field: set from the intent, replaced by PatientIndicator events, and read when
	 * loading data and when opening the add-indicator screen.
	 */
	public static PatientIndicator currentIndicator;
	private TextView     sevenDayTab, thirtyDayTab, ninetyDayTab;
	/**
	 * Sent to the server as is; handleResponse maps it to the number of days the chart shows.
	 */
	private int          periodType = 1;              // 1 7天, 2 30天, 3 90天
	private TextView     dateText, unitText;
	private TextView     centerLabel, rightLabel;
	private SysListView  planListView;
	private TreatmentPlanAdapter   planAdapter;
	/**
	 * Starts empty and is replaced by each response; the new-plan action and the date readout both
	 * treat an empty list as having no data.
	 */
	private List<PatientIndicator> indicatorList = new ArrayList<>();
	/**
	 * Static patient id, set from the intent and sent with every load.
	 */
	public static String mpid;
	
	public static void start(String mpi, PatientIndicator indicator, Context context) {
		// An empty server name selects the native screen. Otherwise the URL is the server name
		// followed by the indicator id and fixed parameters, and mpi is not used.
		if (StringUtils.isEmpty(Config.serverName)) {
			Intent intent = new Intent(context, IndicatorsDetailActivity.class);
			intent.putExtra("mpid", mpi);
			intent.putExtra("patientIndicator", indicator);
			context.startActivity(intent);
		} else {
			String url = Config.serverName + "sfzh=" + indicator.id + "&lylx=1&from=nl";
			WebViewActivity.start(context, url, "");
		}
		
	}
	
	@Override
	public void resloveIntent(Intent intent) {
		super.resloveIntent(intent);
		// Both extras overwrite the static fields, replacing whatever an earlier launch stored
		// there.
		currentIndicator = (PatientIndicator) intent.getSerializableExtra("patientIndicator");
		mpid = intent.getStringExtra("mpid");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PatientResources.LayoutRes.ngr_patient_activity_indicators_detail);
		centerLabel = (TextView) findViewById(PatientResources.IdRes2.lblcenter);
		centerLabel.setText("指标详情");
		rightLabel = (TextView) findViewById(PatientResources.IdRes2.lblright);
		rightLabel.setText("新建治疗方案");
		rightLabel.setVisibility(View.VISIBLE);
		findViewById(PatientResources.IdRes2.llrigtht).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new plan can be created only after a response has filled indicatorList; until
				// then a short toast is shown.
				if (CollectionUtils.isNotEmpty(indicatorList)) {
					AddTreatmentProjectActivity.start(IndicatorsDetailActivity.this, "新建治疗方案");
				} else {
					ToastHolder.ToastUtil.show("数据加载失败请稍后再试", Toast.LENGTH_SHORT);
				}
				
			}
		});
		
		findViewById(PatientResources.IdRes2.ll_addindicater)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 跳转新增指标页面
						PatientAddHealthIndicatorActivity.launchWithIndicator(IndicatorsDetailActivity.this, currentIndicator);
					}
				});
		
		findViewById(PatientResources.IdRes2.llback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Binds the views that loadIndicatorData and the event handlers write to; this happens
		// before onResume triggers the first load.
		initViews();
		
		// Registration lets the onEventMainThread methods receive events; onDestroy undoes it.
		de.greenrobot.event.EventBus.getDefault().register(this);
		
		findViewById(PatientResources.IdRes2.tv_allplan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TreatmentProjectActivity.start(IndicatorsDetailActivity.this);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	private void initViews() {
		planListView = (SysListView) findViewById(PatientResources.IdRes2.syslistview);
		dateText = (TextView) findViewById(PatientResources.IdRes2.tv_date);
		unitText = (TextView) findViewById(PatientResources.IdRes2.tv_unit);
		nameText = (TextView) findViewById(PatientResources.IdRes2.tv_name);
		sevenDayTab = (TextView) findViewById(PatientResources.IdRes2.tv_seven);
		thirtyDayTab = (TextView) findViewById(PatientResources.IdRes2.tv_thirty);
		ninetyDayTab = (TextView) findViewById(PatientResources.IdRes2.tv_ninety);
		
		// The three period tabs are given to setClickableItems, and onClick tells them apart by
		// view id.
		setClickableItems(new View[]{sevenDayTab, thirtyDayTab, ninetyDayTab});
		
		indicatorsView = (IndicatorsView) findViewById(PatientResources.IdRes2.indicators);
		indicatorsView.setBasePaddingTop(40).setBasePaddingLeft(160)
				.setBasePaddingRight(50).setBasePaddingBottom(50);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the data reloads each
		// time the screen comes back.
		loadIndicatorData();
	}
	
	private void loadIndicatorData() {
		nameText.setText(currentIndicator.indicatorTypeText);
		LoadingDialog.show(this);
		// Sends the period code, mpid, the indicator type, two empty strings and the team id held
		// by PatientInfoNewActivity. The subscription is bound to the DESTROY event, and the
		// loading dialog is closed in onError and handleResponse, not in onComplete.
		HttpClient.getInstance().create(PatientHttpApi.class).findSpePatientIndicatorsAndPlan(periodType, mpid,
				currentIndicator.indicatorType,
				"",
				"",
				PatientInfoNewActivity.currentTeamId)
				.compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
				.subscribe((new ResponseObserver<PatientIndicatorAndPlanResponse>() {
					@Override
					public void onError(Throwable e) {
						// On error only the dialog is closed; the earlier list, plans and chart
						// are left as they were.
						LoadingDialog.dismiss();
					}
					
					@Override
					public void onComplete() {
					
					}
					
					@Override
					public void onNext(PatientIndicatorAndPlanResponse response) {
						handleResponse(response);
					}
					
					private void handleResponse(PatientIndicatorAndPlanResponse response) {
						LoadingDialog.dismiss();
						// indicatorList is replaced by whatever the response holds, before the
						// plan list is handled.
						indicatorList = response.indicatorList;
						// A null plan list becomes empty, so both the adapter and the item-click
						// lookup always get a list.
						if (response.planList == null) {
							response.planList = new ArrayList<>();
						}
						planAdapter = new TreatmentPlanAdapter(IndicatorsDetailActivity.this, response.planList);
						planListView.setAdapter(planAdapter);
						planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								// The tapped position i indexes the plan list that this response
								// holds.
								TreatmentProjectDetailActivity.start(IndicatorsDetailActivity.this, response.planList.get(i));
							}
						});
						
						if (CollectionUtils.isNotEmpty(indicatorList)) {
							PatientIndicator currentIndicator = indicatorList.get(0);
							
							int startDay;
							// Maps the period code to the day span; for example, periodType 2
							// gives startDay 30, and any unknown code falls back to 7.
							switch (periodType) {
								case 2:
									startDay = 30;
									break;
								case 3:
									startDay = 90;
									break;
								case 1:
								default:
									startDay = 7;
									break;
							}
							// setData is called only when indicators came back; an empty result
							// skips the chart update.
							indicatorsView.setData(indicatorList, startDay, response.planList);
						}
					}
					
				}));
	}
	
	@Override
	public void onClick(View view) {
		// Each tab id maps to one period code: seven days to 1, thirty to 2, ninety to 3.
		if (view.getId() == PatientResources.IdRes2.tv_seven) {
			selectPeriod(1);
		}
		if (view.getId() == PatientResources.IdRes2.tv_thirty) {
			selectPeriod(2);
		}
		if (view.getId() == PatientResources.IdRes2.tv_ninety) {
			selectPeriod(3);
		}
	}
	
	private void selectPeriod(int i) {
		// Clears the readout first. The chosen tab gets white text and the "click" background, and
		// the others get blue text and the normal background. With a code outside 1 to 3,
		// periodType stays as it was, but the data still reloads.
		dateText.setText("");
		unitText.setText("");
		switch (i) {
			case 1:
				periodType = 1;
				sevenDayTab.setTextColor(getResources().getColor(PatientResources.Color2.white));
				thirtyDayTab.setTextColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
				ninetyDayTab.setTextColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
				
				sevenDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgleftclick));
				thirtyDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgcenternormal));
				ninetyDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgrightnormal));
				break;
			case 2:
				periodType = 2;
				sevenDayTab.setTextColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
				thirtyDayTab.setTextColor(getResources().getColor(PatientResources.Color2.white));
				ninetyDayTab.setTextColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
				
				sevenDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgleftnormal));
				thirtyDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgcenterclick));
				ninetyDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgrightnormal));
				break;
			case 3:
				periodType = 3;
				sevenDayTab.setTextColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
				thirtyDayTab.setTextColor(getResources().getColor(PatientResources.Color2.ngr_patient_backblue));
				ninetyDayTab.setTextColor(getResources().getColor(PatientResources.Color2.white));
				
				sevenDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgleftnormal));
				thirtyDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgcenternormal));
				ninetyDayTab.setBackground(getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_rectangle_bgrightclick));
				break;
		}
		loadIndicatorData();
	}
	
	/**
	 * 滑动指标图表，选择某个指标数据
	 */
	public void onEventMainThread(IndicatorsView.DateEvent dateEvent) {
		// When no entry is held, or at most one entry is held and the first entry has no takeTime,
		// nothing is shown.
		if (!CollectionUtils.isNotEmpty(indicatorList)
				|| (indicatorList.size() <= 1 && StringUtils.isEmpty(indicatorList.get(0).takeTime))) {
			// With no data, or with only a first entry that has no takeTime, the readout is
			// cleared and no scan takes place.
			dateText.setText("");
			unitText.setText("");
			return;
		}
		// Scans in list order and shows only the first entry whose first 10 characters of takeTime
		// equal the event's date.
		boolean hasValue = false;
		for (int i = 0; i < indicatorList.size(); i++) {
			PatientIndicator indicator = indicatorList.get(i);
			String date = indicator.takeTime.substring(0, 10);// yyyy-MM-dd
			if (date.equals(dateEvent.date)) {
				if (indicator.unit != null) {
					// When the unit is present it is appended directly after the value; otherwise
					// only the value is shown.
					unitText.setText(indicator.indicatorValue + indicator.unit);
				} else
					unitText.setText(indicator.indicatorValue);
				// Characters 11 to 15 of takeTime form the first line and characters 0 to 9 the
				// second.
				dateText.setText(indicator.takeTime.substring(11, 16) + "\n" + indicator.takeTime.substring(0, 10));
				// Readings with crisisFlag 1 are shown in red; any other value uses the primary
				// text colour.
				if (indicator.crisisFlag == 1) {// 危机值
					unitText.setTextColor(getResources().getColor(PatientResources.Color2.red));
					dateText.setTextColor(getResources().getColor(PatientResources.Color2.red));
				} else {
					unitText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorPrimary));
					dateText.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorPrimary));
				}
				hasValue = true;
				break;
			}
		}
		// If no entry matches the selected date, both text views are cleared.
		if (!hasValue) {
			dateText.setText("");
			unitText.setText("");
		}
	}
	
	public void onEventMainThread(PatientIndicator patientIndicator) {
		// A null event is ignored. A new indicator becomes current, the period resets to 1, and
		// selectPeriod restyles the tabs and reloads the data.
		if (patientIndicator != null) {
			// 如果当前详情页点击项目有变化则刷新当前详情页
			currentIndicator = patientIndicator;
			periodType = 1;
			selectPeriod(1);
		}
		
	}
}
