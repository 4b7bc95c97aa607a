/*
 * Builds dated follow-up plans from a template's module plans, shows them in an editable list with
 * a patient-selection header, and sends the plans and the selected patients to the server in one
 * request. onCreate runs readIntent, then initViews, then snapshotPlans: the intent fills the
 * module plans, the selection map, the single patient and the count, buildFollowPlans derives the
 * chained start and end dates, and a JSON snapshot is kept so the back button can spot edits.
 * EventBus events from the selection screen replace the selection map, the count and the doctor
 * id. Saving checks reminder content, the recipient count and the last end date, then
 * submitFollowUp turns the selection map into per-label entries and posts the request.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.Analytics;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.event.SelectNum;
import com.syteza.ngaridoctor.event.SelectPatientAllEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.patient.data.AddFollowUpNewAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.request.AddFollowupRequest;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.AllSelectBean;
import eh.entity.mpi.AllSelectNeedUpBean;
import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TeamIdForModle;

import io.reactivex.annotations.NonNull;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddFollowUpNewActivity extends SysFragmentActivity {

	private RecyclerView							recyclerView;
	private LinearLayoutManager						layoutManager;
	private AddFollowUpNewAdapter					adapter;
	/**
	 * Starts as an empty list so buildFollowPlans and the adapter still work when no modelMap
	 * extra is given; readIntent replaces it with the template's list. The back button compares
	 * its JSON with originalJson.
	 */
	private ArrayList<FollowModulePlan>				followModulePlans	= new ArrayList();
	/**
	 * Matches followModulePlans index by index, since buildFollowPlans makes one plan per module
	 * plan in order. This is the list that is validated and submitted.
	 */
	private ArrayList<FollowPlan>					followPlans;
	private ModelMap								modelMap;
	private Patient									patient;
	/**
	 * JSON of followModulePlans taken right after the views are built, so it holds the state
	 * before the user edits anything.
	 */
	private String									originalJson;

	TextView										rightText;
	/**
	 * Keyed by label name. Each bean holds either the chosen patients, or, when isAll is true, the
	 * patients left out of a whole label.
	 */
	public HashMap<String, AllSelectBean>			allSelectMap		= new HashMap<String, AllSelectBean>();
	public HashMap<String, Integer>					allNumMap			= new HashMap<String, Integer>();
	/**
	 * Count shown in the header and checked on save. It is zero when nothing is selected, and zero
	 * with no single patient blocks the save.
	 */
	private int										selectedNum;
	public String									doctorIdString;
	/**
	 * Zero means "use AppSession.doctorId"; the TeamIdForModle event sets a team doctor id.
	 */
	public int										doctorId;
	View											headerView;
	TextView										selectCountText;

	/**
	 * Single-patient mode: a non-null patient makes initViews show a blank header instead of the
	 * selection header.
	 */
	public static void startWithPatient(Context context, ModelMap modelMap, Patient patient) {
		Intent intent = new Intent(context, AddFollowUpNewActivity.class);
		intent.putExtra("modelMap", modelMap);
		intent.putExtra("patient", patient);
		context.startActivity(intent);
	}

	/**
	 * Batch mode with a selection map and count that were already computed.
	 */
	public static void startWithSelection(Context context, ModelMap modelMap, HashMap<String, AllSelectBean> mAllSelectList,
			int selectedNum) {
		Intent intent = new Intent(context, AddFollowUpNewActivity.class);
		intent.putExtra("modelMap", modelMap);
		intent.putExtra("mAllSelectList", mAllSelectList);
		intent.putExtra("selectedNum", selectedNum);
		context.startActivity(intent);
	}

	/**
	 * Batch mode from one label's selection; readIntent turns the event into a one-entry map and
	 * works out the count.
	 */
	public static void startWithSelectEvent(Context context, ModelMap modelMap, SelectPatientsEvent selectPatientsEvent) {
		Intent intent = new Intent(context, AddFollowUpNewActivity.class);
		intent.putExtra("modelMap", modelMap);
		intent.putExtra("SelectPatientsEvent", selectPatientsEvent);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_add_followup, R.id.topbar_fragment, -1);

		// readIntent must run first because initViews reads followModulePlans, patient and
		// selectedNum; snapshotPlans comes after the plans are built so the snapshot shows the
		// starting state.
		readIntent();
		initViews();
		snapshotPlans();
		// Registered after initViews so the SelectNum handler finds selectCountText already set.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered so events stop reaching an activity that has been destroyed.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only a non-null event changes doctorId. submitFollowUp and convertIntervalsToDays read it
	 * again at save time, so a later team id still reaches the request.
	 */
	public void onEventMainThread(TeamIdForModle mTeamIdForModle) {
		if (mTeamIdForModle != null) {
			doctorId = mTeamIdForModle.doctorId;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the selection header gets this click. With nothing selected yet, an empty "全部患者"
		// entry (isAll false, no patients) is added so the selection screen has a label to start
		// from.
		if (v.getId() == R.id.header_select) {
			if (allSelectMap == null) {
				allSelectMap = new HashMap<String, AllSelectBean>();
			}
			if (allSelectMap.size() == 0) {
				AllSelectBean mAllSelectBean = new AllSelectBean();
				mAllSelectBean.isAll = false;
				mAllSelectBean.labelName = "全部患者";
				mAllSelectBean.type = 0;
				mAllSelectBean.num = 0;
				mAllSelectBean.selectedList = new ArrayList<Patient>();
				mAllSelectBean.unselectedList = new ArrayList<Patient>();
				allSelectMap.put("全部患者", mAllSelectBean);
			}
			SelectPatientsForFollowUpActivity.startWithSelection(getActivity(),  allSelectMap, allNumMap, false,false,doctorId);
		}
	}

	private void initViews() {
		// Must run before the adapter is made, since the adapter receives this.followPlans and
		// buildFollowPlans replaces that reference.
		this.buildFollowPlans(this.followModulePlans);
		this.recyclerView = (RecyclerView) findViewById(android.R.id.list);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.setHasFixedSize(true);
		this.recyclerView.setVerticalScrollBarEnabled(false);
		this.adapter = new AddFollowUpNewAdapter(this, this.followPlans, this.followModulePlans,
				R.layout.ngr_patient_item_followup_new_modle);
		//按选中的患者
		if (patient == null) {
			// Batch mode: the header is inflated against the RecyclerView without being attached,
			// and the adapter adds it as row 0.
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_header_selected_patients, recyclerView,
					false);
			setClickableItems(headerView);
			selectCountText = (TextView) headerView.findViewById(R.id.tv_selectCount);
			// The prefix "已选择" is 3 characters, so the span covers only the number. For 12 the
			// text is "已选择12位患者" and characters 3 to 5 get the primary color. With a count of 0
			// the text is left as the layout sets it.
			if (selectedNum > 0) {
				Spannable spanable = new SpannableString("已选择" + selectedNum + "位患者");
				spanable.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3,
						String.valueOf(selectedNum).length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				selectCountText.setText(spanable);

			}
			adapter.addHeader(headerView);
		}
		//按患者添加
		else {
			// An empty View still takes row 0, so plan i stays at adapter position i + 1 in both
			// modes, which the validation scroll relies on.
			View headerView1 = new View(this);
			adapter.addHeader(headerView1);
		}

		rightText = ((TopbarFragment) this.mFragmentTopBar).getRightTextView();
		this.recyclerView.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent.getSerializableExtra("modelMap") != null) {
			// Without this extra, followModulePlans stays the empty list and no plans are built.
			this.modelMap = (ModelMap) intent.getSerializableExtra("modelMap");
			this.followModulePlans = (ArrayList<FollowModulePlan>) modelMap.getFollowModulePlanList();
		}

		// Null when the extra is missing. The later branches and onClick create the map when they
		// need it.
		this.allSelectMap = (HashMap<String, AllSelectBean>) intent.getSerializableExtra("mAllSelectList");
		this.patient = (Patient) intent.getSerializableExtra("patient");
		this.selectedNum = this.getIntent().getIntExtra("selectedNum", 0);
		//批量选择的患者，以其标签为键
		SelectPatientsEvent selectEvent = (SelectPatientsEvent) intent.getSerializableExtra("SelectPatientsEvent");
		if (selectEvent != null && selectEvent.getmSelectedPatients() != null) {
			AllSelectBean mAllSelectBean = new AllSelectBean();
			mAllSelectBean.isAll = selectEvent.isAllFlag();
			mAllSelectBean.labelName = selectEvent.getLabelName();
			mAllSelectBean.type = selectEvent.getType();
			mAllSelectBean.num = selectEvent.getTotalnum();
			mAllSelectBean.selectedList = selectEvent.getmSelectedPatients();
			mAllSelectBean.unselectedList = selectEvent.getUnSelectedPatients();
			allSelectMap = new HashMap<String, AllSelectBean>();
			allSelectMap.put(selectEvent.getLabelName(), mAllSelectBean);
			// Example: isAll true, totalnum 50, 3 unselected gives 47; with isAll false it is just
			// the number of selected patients.
			selectedNum = selectEvent.isAllFlag() ? selectEvent.getTotalnum() - selectEvent.getUnSelectedPatients().size()
					: selectEvent.getmSelectedPatients().size();
		}
		//单个患者时，将其作为“全部患者”中的已选患者
		if (this.patient != null) {
			// The single patient is stored as the only selected patient under "全部患者", so
			// submitFollowUp sends it the same way as a batch entry. This replaces any entry that
			// was already under that key.
			if (allSelectMap == null) {
				allSelectMap = new HashMap<String, AllSelectBean>();
			}
			ArrayList<Patient> patients = new ArrayList<Patient>();
			patients.add(patient);
			AllSelectBean mAllSelectBean = new AllSelectBean();
			mAllSelectBean.isAll = false;
			mAllSelectBean.labelName = "全部患者";
			mAllSelectBean.type = 0;
			mAllSelectBean.num = 0;
			mAllSelectBean.selectedList = patients;
			mAllSelectBean.unselectedList = new ArrayList<Patient>();
			allSelectMap.put("全部患者", mAllSelectBean);
		}

	}

	public void snapshotPlans() {
		// Serializes the module plans, not followPlans, so only changes written into
		// followModulePlans count as unsaved edits.
		this.originalJson = JsonParse.getInstance().getJsonFromObject(this.followModulePlans);
	}

	private ArrayList<FollowPlan> buildFollowPlans(ArrayList<FollowModulePlan> followModulePlans) {
		// A non-zero team doctor id wins over the session doctor. Integer.parseInt below throws
		// NumberFormatException if the chosen string is not numeric.
		if (this.doctorId != 0) {
			this.doctorIdString = String.valueOf(this.doctorId);
		} else {
			this.doctorIdString = AppSession.doctorId;
		}

		this.followPlans = new ArrayList();
		// Taken once, so the first plan's start keeps the current time of day.
		Date nowDate = new Date(System.currentTimeMillis());

		for (int index = 0; index < followModulePlans.size(); ++index) {
			FollowPlan plan = new FollowPlan();
			FollowModulePlan modulePlan = followModulePlans.get(index);

			plan.setPlanCreator(Integer.parseInt(this.doctorIdString));
			plan.setIntervalNum(modulePlan.getIntervalNum());
			plan.setIntervalUnit(modulePlan.getIntervalUnit());
			plan.setIntervalDay(modulePlan.getIntervalDay());// 这个要以num与intervalUnit来计算
			plan.setAheadNum(modulePlan.getAheadNum());
			// Ahead unit is always 2, whatever the module plan holds.
			plan.setAheadUnit(2);
			plan.setPlanType(modulePlan.getPlanType());
			plan.setRemindContent(modulePlan.getContent());
			plan.setRemindPatient(modulePlan.remindPatient ? 1 : 0);
			plan.setRemindSelf(modulePlan.remindSelf ? 1 : 0);
			plan.setRemindSign(modulePlan.getRemindSign() ? 1 : 0);
			plan.doctorRemindContent = modulePlan.doctorContent;
			plan.extraMap = modulePlan.extraMap;
			plan.doctorExtraMap = modulePlan.doctorExtraMap;
			plan.needImage = modulePlan.needImage;
			plan.sendNow = modulePlan.sendNow;
			plan.mid = modulePlan.getMid();
			plan.sendNow = modulePlan.sendNow;
			plan.fromType = "1";
			//模板类型:跳转文章/表单
			plan.formId = modulePlan.formId;
			plan.articleId = modulePlan.articleId;
			plan.articleInfo = modulePlan.articleInfo;
			plan.doctorArticleInfo = modulePlan.doctorArticleInfo;
			plan.formInfo = modulePlan.formInfo;
			plan.doctorFormInfo = modulePlan.doctorFormInfo;
			plan.planEditable = true;
			plan.moduleId = modulePlan.getMid();
			plan.remindHour = modulePlan.remindHour;

			// The first plan starts now and ends after its interval turned into days: unit 1 is
			// days, 2 is weeks × 7, 3 is months × 30, 4 is years × 365, and any other unit gives
			// 0, so end equals start. Example: intervalDay 2 with unit 2 ends 14 days from now.
			if (index == 0) {
				plan.setStartDate(nowDate);

				FollowModulePlan FollowModulePlan = (FollowModulePlan) followModulePlans.get(index);
				Date endtime = DateUtils.addDays(nowDate,
						modulePlan.getIntervalDayUnit() == 1 ? FollowModulePlan.getIntervalDay()
								: (modulePlan.getIntervalDayUnit() == 2 ? FollowModulePlan.getIntervalDay() * 7
										: (modulePlan.getIntervalDayUnit() == 3 ? FollowModulePlan.getIntervalDay() * 30
												: (modulePlan.getIntervalDayUnit() == 4 ? FollowModulePlan.getIntervalDay() * 365 : 0))));
				plan.setEndDate(endtime);
			} else if (index > 0) {

				FollowModulePlan FollowModulePlan = (FollowModulePlan) followModulePlans.get(index);
				// Same unit conversion as for the first plan, applied to this plan's interval.
				int day = modulePlan.getIntervalDayUnit() == 1 ? FollowModulePlan.getIntervalDay()
						: (modulePlan.getIntervalDayUnit() == 2 ? FollowModulePlan.getIntervalDay() * 7
								: (modulePlan.getIntervalDayUnit() == 3 ? FollowModulePlan.getIntervalDay() * 30
										: (modulePlan.getIntervalDayUnit() == 4 ? FollowModulePlan.getIntervalDay() * 365 : 0)));

				// Formatting the previous end as a day-only string and parsing it back drops the
				// time of day. Example: a previous end at 14:30 on the 10th plus 30 days gives
				// midnight, 30 days after the 10th.
				String preEndTime = DateUtils.format((Date) this.followPlans.get(index - 1).getEndDate(), "yyyy年MM月dd日");
				FollowPlan preFollowPlan = this.followPlans.get(index - 1);
				// Each plan starts exactly when the previous one ends, so the plans form one chain
				// that starts at the first plan.
				plan.setStartDate(preFollowPlan.getEndDate());// 获取前面的结束时间
				Date nowendTime = DateUtils.addDays(DateUtils.parse(preEndTime, "yyyy年MM月dd日"), day);
				plan.setEndDate(nowendTime);
			}

			this.followPlans.add(plan);
		}

		return this.followPlans;
	}

	public int getDoctorId() {
		return doctorId;
	}

	/**
	 * Rebuilds the same date chain from a given start. It uses each FollowPlan's own intervalDay,
	 * which can differ from the template, together with the unit of the module plan at the same
	 * index. followModulePlans must be at least as long as followPlans, or the lookup by index
	 * throws.
	 */
	public void recalculateDates(Date startTime) {

		String date = DateUtils.format(startTime);

		for (int i = 0; i < this.followPlans.size(); i++) {

			FollowPlan plan = this.followPlans.get(i);

			FollowModulePlan FollowModulePlan = (FollowModulePlan) followModulePlans.get(i);
			if (i == 0) {
				plan.setStartDate(startTime);
				Date endtime = DateUtils.addDays(startTime,
						FollowModulePlan.getIntervalDayUnit() == 1 ? plan.getIntervalDay()
								: (FollowModulePlan.getIntervalDayUnit() == 2 ? plan.getIntervalDay() * 7
										: (FollowModulePlan.getIntervalDayUnit() == 3 ? plan.getIntervalDay() * 30
												: (FollowModulePlan.getIntervalDayUnit() == 4 ? plan.getIntervalDay() * 365 : 0))));

				plan.setEndDate(endtime);
			} else if (i > 0) {

				int day = FollowModulePlan.getIntervalDayUnit() == 1 ? plan.getIntervalDay()
						: (FollowModulePlan.getIntervalDayUnit() == 2 ? plan.getIntervalDay() * 7
								: (FollowModulePlan.getIntervalDayUnit() == 3 ? plan.getIntervalDay() * 30
										: (FollowModulePlan.getIntervalDayUnit() == 4 ? plan.getIntervalDay() * 365 : 0)));

				String preEndTime = DateUtils.format((Date) this.followPlans.get(i - 1).getEndDate(), "yyyy年MM月dd日");
				FollowPlan preFollowPlan = this.followPlans.get(i - 1);
				plan.setStartDate(preFollowPlan.getEndDate());// 获取前面的结束时间
				Date nowendTime = DateUtils.addDays(DateUtils.parse(preEndTime, "yyyy年MM月dd日"), day);
				plan.setEndDate(nowendTime);
			}

		}
	}

	@Override
	public Object getInstanceParam(Object obj) {
		// Sets the top bar: layout, back icon, title and the right-hand save text. Other fragment
		// classes get null.
		if (obj.getClass() == TopbarFragment.class) {
			TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
			topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
			topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
			topbarParam.setText(getResources().getString(R.string.ngr_patient_mypatient_create_model));
			topbarParam.setRightText(getResources().getString(R.string.ngr_patient_consultation_baocun));
			return topbarParam;
		}
		return null;

	}

	@Override
	public void handle(View v, Object arg) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.left) {
				// Clears focus in the list before the plans are serialized for comparison.
				recyclerView.clearFocus();
				String jsonStr = JsonParse.getInstance().getJsonFromObject(this.followModulePlans);

				// Unchanged plans close the screen at once; changed ones ask for confirmation
				// before finish.
				if (jsonStr.equals(this.originalJson)) {
					this.finish();
				} else {
					CustomDialog.showConfirm(this, getString(R.string.ngr_patient_followup_tuichuttishi), (ConfirmListener) (new ConfirmListener() {
						@Override
						public void confirminterface() {
							AddFollowUpNewActivity.this.finish();
						}
					}));
				}
			} else if (id == R.id.righttext) {
				recyclerView.clearFocus();
				//判断提醒内容
				final int size = followPlans.size();
				for (int i = 0; i < size; i++) {
					FollowPlan followPlan = followPlans.get(i);
					final int index = i;
					//判断提醒
					if (followPlans.get(i).getRemindPatient() == 1 && followPlans.get(i).getRemindSelf() == 0
							&& StringUtils.isEmpty(followPlans.get(i).getRemindContent())) {

						CustomDialog.showConfirm(AddFollowUpNewActivity.this,
								getString(R.string.ngr_patient_followup_tixingkong),
								(ConfirmListener) ( new ConfirmListener()
								{
									@Override
									public void confirminterface()
									{
										recyclerView.scrollToPosition(index + 1);
									}
								} ) );
						return;
					}//随访提醒医生
					else if (followPlans.get(i).getRemindPatient() == 0 && followPlans.get(i).getRemindSelf() == 1
							&& StringUtils.isEmpty(followPlans.get(i).doctorRemindContent)) {

						CustomDialog.showConfirm(AddFollowUpNewActivity.this,
								getString(R.string.ngr_patient_followup_tixingkong),
								(ConfirmListener) ( new ConfirmListener()
								{
									@Override
									public void confirminterface()
									{
										recyclerView.scrollToPosition(index + 1);
									}
								} ) );
						return;
					}//同时提醒患者、医生(两个都要判断)
					else if (followPlans.get(i).getRemindPatient() == 1 && followPlans.get(i).getRemindSelf() == 1
							&& (StringUtils.isEmpty(followPlans.get(i).doctorRemindContent)
									|| StringUtils.isEmpty(followPlans.get(i).getRemindContent()))) {

						CustomDialog.showConfirm(AddFollowUpNewActivity.this,
								getString(R.string.ngr_patient_followup_tixingkong),
								(ConfirmListener) ( new ConfirmListener()
								{
									@Override
									public void confirminterface()
									{
										recyclerView.scrollToPosition(index + 1);
									}
								} ) );
						return;
					}

				}
				//接受人数大于0
				if (patient == null && selectedNum == 0) {
					ToastUtil.show(R.string.ngr_patient_followup_huanzheweikong,
							Config.shortDelay);
					return;
				}
				if (!followPlans.isEmpty()) {
					// Only the last plan is checked, because the chain makes its end the latest
					// one. A positive daysBetween from that end date to today stops the save; on a
					// ParseException the error is logged and the save goes on.
					Date date = followPlans.get(followPlans.size() - 1).getEndDate();
					try {
						Date date2 = DateUtils.daysFromNow(0);
						int num = DateUtils.daysBetween(date, date2);
						Log.i("numday", "" + num);

						if(num >0){
							ToastUtil.show(R.string.ngr_patient_followup_jiezhiriqixiaoyudangtian,
									Config.shortDelay);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Disabled so that a second tap cannot send a duplicate request while one is in
				// flight. onError and a false response enable it again.
				rightText.setEnabled(false);
				submitFollowUp();
			}
		}
	}

	private void submitFollowUp() {
		// Resolved again here so a team doctor id that arrived after onCreate is used for the
		// request.
		if (this.doctorId != 0) {
			this.doctorIdString = String.valueOf(this.doctorId);
		} else {
			this.doctorIdString = AppSession.doctorId;
		}
		LoadingDialog.show(getActivity());
		ArrayList<Patient> patientList = new ArrayList<Patient>();
		ArrayList<AllSelectNeedUpBean> allSelectBeans = new ArrayList<AllSelectNeedUpBean>();
		// A null or empty selection map gives an empty list, and the request then carries no
		// selection entries.
		ArrayList<AllSelectBean> allSelectBeans2 = this.toList(allSelectMap);
		ArrayList<Patient> selectedList = new ArrayList<Patient>();
		// Each label becomes one upload entry. When isAll is true the excluded patients are sent
		// and allFlag tells the server to read them as exclusions; otherwise the chosen patients
		// are sent. Example: isAll true with unselected [p1] sends allFlag true and selectedList
		// [p1's mpiId].
		for (AllSelectBean allSelectBean : allSelectBeans2) {
			if (allSelectBean.isAll == true) {
				selectedList = allSelectBean.unselectedList;
			} else {
				selectedList = allSelectBean.selectedList;
			}
			ArrayList<String> patientIds = new ArrayList<>();
			// An empty list still produces an entry, with an empty id list.
			if (selectedList.size() > 0) {
				for (Patient selectedPatient : selectedList) {
					patientIds.add(selectedPatient.getMpiId());
				}
			}
			AllSelectNeedUpBean needUpList = new AllSelectNeedUpBean();
			needUpList.allFlag = allSelectBean.isAll;
			needUpList.labelName = allSelectBean.labelName;
			needUpList.type = allSelectBean.type;
			needUpList.selectedList = patientIds;
			allSelectBeans.add(needUpList);

		}

		AddFollowupRequest request = new AddFollowupRequest();
		request.doctorId = Integer.parseInt(doctorIdString);
		request.followCheckAllVOS = allSelectBeans;
		// Converts the plans in place and sends the same list object, so followPlans keeps the
		// converted day counts afterwards.
		request.followPlanList = convertIntervalsToDays(this.followPlans);
		HttpClient.getInstance().create(PatientHttpApi.class).addAllFollowPlanExt(request)
				.compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {

					@Override
					public void onNext(@NonNull Object response) {
						// The response body is cast straight to Boolean and handleResult branches
						// on it.
						handleResult((Boolean) response);

					}

					public void handleResult(@NonNull Boolean response) {
						LoadingDialog.dismiss();
						// On success, screens listening for InformRefreshEvent and
						// PatientListRefresh are told to refresh, the template screen is closed,
						// navigation returns to MyPatientFollowupActivity, and this screen
						// finishes.
						if (response) {
							ToastUtil.show(getActivity(),
									getString(R.string.ngr_patient_followup_baocunchenggong),
									Config.shortDelay);
							EventBus.getDefault().post(new InformRefreshEvent());
							ActivityNavigator.finishActivity(RandomModelActivity.class);
							ActivityNavigator.backTo(MyPatientFollowupActivity.class);
							EventBus.getDefault().post(new PatientListRefresh());
							Analytics.onEvent(getActivity(), "NRD_FollowUP_Success");
							finish();
						} else {
							// Enabled again so the user can retry after the server answers false.
							rightText.setEnabled(true);
							ToastUtil.show(getActivity(),
									getString(R.string.ngr_patient_general_error),
									Config.shortDelay);
						}
					}

					@Override
					public void onError(@NonNull Throwable throwable) {
						LoadingDialog.dismiss();
						rightText.setEnabled(true);
						if (throwable instanceof ExceptionHandle.ResponeThrowable) {
							// Response code 609 gets its own save-failure message; every other
							// error shows the general message.
							if (((ExceptionHandle.ResponeThrowable) throwable).code == 609) {
								ToastUtil.show(getActivity(), getString(
										R.string.ngr_patient_followup_savefailure), Config.shortDelay);
							} else {
								ToastUtil.show(getActivity(),
										getString(R.string.ngr_patient_general_error), Config.shortDelay);
							}
						} else {
							// Other Exception
							ToastUtil.show(getActivity(),
									getString(R.string.ngr_patient_general_error), Config.shortDelay);
						}
					}
				});

	}

	/**
	 * 改变间隔的类型
	 */
	public ArrayList<FollowPlan> convertIntervalsToDays(ArrayList<FollowPlan> followPlans) {
		// Sets intervalDay from intervalNum and intervalUnit with the same factors as the date
		// chain: 1 stays as is, 2 × 7, 3 × 30, 4 × 365. Example: num 3 with unit 3 gives 90. Any
		// other unit leaves intervalDay as it was. planCreator is also set to the current
		// doctorIdString.
		for (FollowPlan plan : followPlans) {
			plan.setPlanCreator(Integer.parseInt(this.doctorIdString));
			int num = plan.getIntervalNum();
			int unit = plan.getIntervalUnit();

			switch (unit) {
				case 1:
					plan.setIntervalDay(num);
					break;
				case 2:
					plan.setIntervalDay(num * 7);
					break;
				case 3:
					plan.setIntervalDay(num * 30);
					break;
				case 4:
					plan.setIntervalDay(num * 365);
					break;
			}
		}

		return followPlans;
	}

	public void onEventMainThread(SelectPatientAllEvent event) {
		// Ignored in single-patient mode, so the one patient's entry is never replaced by a
		// selection made elsewhere.
		if (patient != null) {
			return;
		}
		// The event's map object is used directly, not copied into the existing one.
		this.allSelectMap = event.mAllSelectList;
		this.allNumMap = event.allNumMap;

	}

	public void onEventMainThread(SelectNum event) {
		// Stored even when it is 0, which then blocks the save in batch mode, but the header text
		// changes only for positive counts.
		this.selectedNum = event.num;
		if (event.num > 0) {

			Spannable spanable = new SpannableString("已选择" + event.num + "位患者");
			spanable.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3,
					String.valueOf(event.num).length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			selectCountText.setText(spanable);
			selectCountText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the map's values in HashMap iteration order, so the order of entries in the request
	 * is not fixed. A null map gives an empty list.
	 */
	ArrayList<AllSelectBean> toList(Map<String, AllSelectBean> map) {
		if (map == null || map.isEmpty()) {
			return new ArrayList<AllSelectBean>();
		}
		ArrayList<AllSelectBean> list = new ArrayList<AllSelectBean>();
		for (Map.Entry<String, AllSelectBean> entry : map.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}

}
