/*
 * Binds follow-up schedule rows into a recycler list and handles taps on their cancel and
 * find-more controls. bindDataToView chooses the recipient labels, cancel containers and find-more
 * labels for each row from its remind flags, status and two extra maps. It then sizes the
 * find-more buttons by status and adds a one-shot layout listener that stretches the divider to
 * the content height. onItemClick either opens the cancel dialog, which marks the row 9 at once
 * and restores it if the request fails, or opens the row's target: form targets build an
 * assessment URL for openAssessForPatient, going through queryHistoryAnswer first when formChanged
 * is set, and other targets go to FollowupNavigator. Fields such as assessId, patientMpiId,
 * hasAnswer, answerUrl and pendingAssessUrl carry values between these steps, and each tap
 * overwrites them.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CancelScheduleTask;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.FollowupNavigator;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.request.FollowQueryService_queryHistoryAnswer;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.FollowupFormChangedBody;
import eh.entity.mpi.FormToType;
import eh.entity.mpi.TeamIdForForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every item is cast to FollowSchedule, both when binding and when clicked, so the list must hold
 * FollowSchedule objects whatever T is. The four ids that bindDataToView returns are the same four
 * ids that onItemClick tests, and the constructor registers this adapter as its own item click
 * listener.
 */
public class FollowUpPlanAdapter<T> extends BaseRecyclerViewAdapter<T> implements BaseRecyclerViewAdapter.OnItemClickListener {
    /**
     * Same list object the base adapter receives, cast to ArrayList in the constructor, so callers
     * must pass an ArrayList or construction fails with ClassCastException.
     */
    private ArrayList<FollowSchedule> schedules;
    private Context context;
    /**
     * When false, rows with status 0 hide their cancel containers and cancel texts; in mode 2 it
     * also decides between a blank status and the status label.
     */
    private boolean editable;
    private String teamId;
    /**
     * Reassigned on every bind to the views of the row being bound, so between binds they point at
     * the most recently bound row and not at any particular one.
     */
    private TextView findMoreButton, findMoreButton2;
    /**
     * Set only in the constructor. When non-null, form taps query for an earlier answer before
     * opening, and non-form taps write the tapped schedule id into it before attaching it to the
     * extra map.
     */
    private FollowupFormChangedBody formChanged;
    /**
     * When true, openAssessForPatient sends the schedule id, and non-form taps set isFromDate on
     * the extra map they pass on.
     */
    private boolean fromDate;
    /**
     * Static query defaults appended to the assessment URL; being static, a change here affects
     * every adapter instance at once.
     */
    public static int appId = 2;
    public static int appType = 2;
    private String patientName;
    /**
     * Assigned nowhere else in this class, so the phone= parameter is always empty.
     */
    private String patientPhone = "";
    private String doctorName;
    private int departmentId;
    private int doctorId;
    private int hospitalId;
    /**
     * Set on each form tap, from the first entry of the extra map's formList when the map holds
     * only a form, else from schedule.formId.
     */
    private String assessId;
    public static int shareType = 0;
    /**
     * Copied from the tapped schedule before the URL is built; openAssessForPatient reads this
     * field rather than an argument, so it must be set before that call.
     */
    private String patientMpiId;
    /**
     * Label texts read back after the labels are chosen; any text other than 查看更多 makes the status
     * branches widen that button.
     */
    private String findMoreText;
    private String findMoreText2;
    /**
     * Only mode 2 separates editable from non-editable rows at status 0; every other mode treats
     * status 0 rows alike.
     */
    public  int     mode;


    /**
     * Shows one generic error toast and ignores the code and message; the cancel dialog's
     * restoreCallback calls it before rolling the status back.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int errCode, String errMsg) {
            ToastHolder.ToastUtil.show(context, context.getString(PatientResources.StringRes2.ngr_patient_general_error), Config.shortDelay);
        }
    };
    public static int fillType = 2;
    /**
     * Whatever string the default-assess request returns; openTarget opens it unless a non-empty
     * saved answer URL is available.
     */
    private String         fallbackUrl;
    /**
     * Cleared and then filled by queryHistoryAnswer. formChanged is set only in the constructor,
     * so with a null formChanged that query never runs, hasAnswer stays false and openTarget
     * always opens the returned URL.
     */
    private String         answerUrl;
    /**
     * Holds the built URL between a form tap and queryHistoryAnswer, which copies it into a final
     * local at once.
     */
    private String         pendingAssessUrl;
    private boolean        hasAnswer;
    /**
     * 1 when the patient is reminded and 2 otherwise, and always 2 for the doctor's find-more
     * button; posted as a sticky FormToType and appended as toType= in the URL.
     */
    private int toType;

    /**
     * 取消提醒方法回调
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> result) {
            ObjectMapper objectMapper = Config.jsonMapper;
            String json = result.result;
            // A plain substring test on the raw JSON: only text containing "code":200 with no
            // space after the colon counts as success and shows the cancelled toast. Anything else
            // shows nothing here, and the listener in showCancelDialog rolls the status back.
            if (json.indexOf("\"code\":200") != -1) {
                ToastHolder.ToastUtil.show(PatientResources.StringRes2.followup_yiquxiao, Config.shortDelay);
            }
        }
    };
    public static int pendingStatus = 1;

    /**
     * context must be an Activity, because the cancel task casts it, and a FollowUpPlanActivity,
     * because find-more taps read the team id from it. The teamId argument is stored, but taps use
     * the activity's value.
     */
    public FollowUpPlanAdapter(Context context, List<T> schedules, int itemLayout, boolean editable, String teamId, int mode, int doctorId,
                               FollowupFormChangedBody formChanged, boolean fromDate) {
        super(schedules, itemLayout);
        this.context = context;
        this.schedules = (ArrayList) schedules;
        this.editable = editable;
        this.teamId = teamId;
        this.formChanged = formChanged;
        this.fromDate = fromDate;
        this.mode = mode;
        this.doctorId = doctorId;
        // Routes item clicks to onItemClick below, which dispatches on the clicked view's id.
        setOnItemClickListener(this);

    }

    /**
     * Works in a fixed order: recipient layout and labels, then the date text, then a width reset
     * and status widths, then the divider listener. findMoreText must be read after the labels are
     * chosen and before the widths, since the width checks compare that text with 查看更多.
     */
    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        // onItemClick matches on view ids, so the order of this list doesn't matter; these are the
        // only views whose taps it handles.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(PatientResources.IdRes2.remind_cancel);
        list.add(PatientResources.IdRes2.remind_cancel2);
        list.add(PatientResources.IdRes2.rl_find_more);
        list.add(PatientResources.IdRes2.rl_find_more2);
        FollowSchedule schedule = (FollowSchedule) item;
        View divider = holder.getView(PatientResources.IdRes2.divider);
        TextView jiezhiriqi = holder.getView(PatientResources.IdRes2.jiezhiriqi);
        findMoreButton = holder.getView(PatientResources.IdRes2.findmore);
        TextView status = holder.getView(PatientResources.IdRes2.status);
        TextView remindContent = holder.getView(PatientResources.IdRes2.remind_content);
        TextView remindCancel = holder.getView(PatientResources.IdRes2.remind_cancel);
        RelativeLayout rl_remind_cancle = holder.getView(PatientResources.IdRes2.rl_remind_cancle);
        TextView remindCancel2 = holder.getView(PatientResources.IdRes2.remind_cancel2);
        RelativeLayout rl_remind_cancle2 = holder.getView(PatientResources.IdRes2.rl_remind_cancle2);
        findMoreButton2 = holder.getView(PatientResources.IdRes2.findmore2);
        TextView tv_object1 = holder.getView(PatientResources.IdRes2.tv_object1);
        TextView tv_object2 = holder.getView(PatientResources.IdRes2.tv_object2);
        TextView remind_content2 = holder.getView(PatientResources.IdRes2.remind_content2);
        LinearLayout llTwo = holder.getView(PatientResources.IdRes2.ll_two);
        // Holders are reused, so both branches are needed: a divider hidden for a former last row
        // must be shown again when the holder binds a middle row.
        if (position == getItemCount() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // sendNow 1 shows the tv_send_now label in place of the date and hour in jiezhiriqi; any
        // other value shows the date.
        if (schedule.sendNow == 1) {
            holder.setVisibility(PatientResources.IdRes2.tv_send_now, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.jiezhiriqi, View.GONE);
        } else {
            holder.setVisibility(PatientResources.IdRes2.jiezhiriqi, View.VISIBLE);
            holder.setVisibility(PatientResources.IdRes2.tv_send_now, View.GONE);
        }
        // Two-line layout, used when the patient and at least one doctor side are reminded: ll_two
        // shows the doctor content with its own find-more button and cancel container. Example:
        // remindPatient 1, remindSelf 0, remindSign 1 gives 患者 on the first line and 签约医生 on the
        // second.
        if (schedule.remindPatient == 1 && (schedule.remindSelf == 1 || schedule.remindSign == 1)) {
            llTwo.setVisibility(View.VISIBLE);
            tv_object1.setText("患者");
            remindContent.setText(schedule.getRemindContent());
            remind_content2.setText(schedule.doctorRemindContent);
            // Second label from the two doctor flags: remindSelf only gives 医生, remindSign only
            // gives 签约医生, both give 医生、签约医生.
            if (schedule.remindSelf != 1) {
                tv_object2.setText("签约医生");
            } else {
                if (schedule.remindSign != 1) {
                    tv_object2.setText("医生");
                } else {
                    tv_object2.setText("医生、签约医生");
                }
            }
            // In this layout remindCancel is hidden at every status, so remindCancel2 is the only
            // cancel text; rl_remind_cancle stays for the patient side's content.
            remindCancel.setVisibility(View.GONE);
            // Status 0 and editable: the patient container shows only when there is a formId, an
            // articleId or patient extra content, while the doctor container and its cancel text
            // always show. Not editable hides all three.
            if (schedule.getScheduleStatus() == 0) {
                if (editable) {
                    if (StringUtils.isEmpty(schedule.formId) &&
                            StringUtils.isEmpty(schedule.articleId) && schedule.extraMap.nothing == true) {
                        rl_remind_cancle.setVisibility(View.GONE);
                    } else {
                        rl_remind_cancle.setVisibility(View.VISIBLE);
                    }
                    rl_remind_cancle2.setVisibility(View.VISIBLE);
                    remindCancel2.setVisibility(View.VISIBLE);
                } else {
                    rl_remind_cancle.setVisibility(View.GONE);
                    rl_remind_cancle2.setVisibility(View.GONE);
                    remindCancel2.setVisibility(View.GONE);
                }
            }
            // At status 1 or 9 a container with no form, article or extra content on its own side
            // is hidden; these checks run after the status 0 block and only ever hide.
            if (StringUtils.isEmpty(schedule.formId) &&
                    StringUtils.isEmpty(schedule.articleId) && schedule.extraMap.nothing == true &&
                    (schedule.getScheduleStatus() == 1 || schedule.getScheduleStatus() == 9)) {
                rl_remind_cancle.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(schedule.formId) &&
                    StringUtils.isEmpty(schedule.articleId) && schedule.doctorExtraMap.nothing == true &&
                    (schedule.getScheduleStatus() == 1 || schedule.getScheduleStatus() == 9)) {
                rl_remind_cancle2.setVisibility(View.GONE);
            }
            // The doctor button takes its label from doctorExtraMap, testing nothing, onlyImage,
            // onlyArticle and onlyForm in that order, with 查看更多 for mixed content. The article and
            // form cases show the first title in 《》, so they need a non-empty list.
            if (FollowupNavigator.hasScheduleContent(schedule, (schedule).doctorExtraMap) == false) {
                //都为空时隐藏
                findMoreButton2.setVisibility(View.GONE);
            } else {
                findMoreButton2.setVisibility(View.VISIBLE);
                if (schedule.doctorExtraMap.nothing == true) {
                    findMoreButton2.setText("查看更多");
                    findMoreButton2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                } else if (schedule.doctorExtraMap.onlyImage == true) {
                    findMoreButton2.setText("提醒患者上传图片");
                    findMoreButton2.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_ic_extra_image, 0, 0, 0);
                } else if (schedule.doctorExtraMap.onlyArticle == true) {
                    findMoreButton2.setText("《" + schedule.doctorExtraMap.articleList.get(0).title + "》");
                    findMoreButton2.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_articele, 0, 0, 0);
                } else if (schedule.doctorExtraMap.onlyForm == true) {
                    findMoreButton2.setText("《" + schedule.doctorExtraMap.formList.get(0).title + "》");
                    findMoreButton2.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_form, 0, 0, 0);

                } else {
                    findMoreButton2.setText("查看更多");
                    findMoreButton2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                }
            }

            // The patient button gets the same labelling from extraMap.
            if (FollowupNavigator.hasScheduleContent(schedule, (schedule).extraMap) == false) {
                //都为空时隐藏
                findMoreButton.setVisibility(View.GONE);
            } else {
                findMoreButton.setVisibility(View.VISIBLE);
                if (schedule.extraMap.nothing == true) {
                    findMoreButton.setText("查看更多");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                } else if (schedule.extraMap.onlyImage == true) {
                    findMoreButton.setText("提醒患者上传图片");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_ic_extra_image, 0, 0, 0);
                } else if (schedule.extraMap.onlyArticle == true) {
                    findMoreButton.setText("《" + schedule.extraMap.articleList.get(0).title + "》");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_articele, 0, 0, 0);
                } else if (schedule.extraMap.onlyForm == true) {
                    findMoreButton.setText("《" + schedule.extraMap.formList.get(0).title + "》");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_form, 0, 0, 0);

                } else {
                    findMoreButton.setText("查看更多");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                }
            }

        } else {
            // Single-line layout: one recipient line, one find-more button and the first cancel
            // container.
            llTwo.setVisibility(View.GONE);

            // At status 0 the doctor container is always hidden here, and the first container and
            // its cancel text follow editable.
            if (schedule.getScheduleStatus() == 0) {
                rl_remind_cancle2.setVisibility(View.GONE);
                if (editable) {
                    rl_remind_cancle.setVisibility(View.VISIBLE);
                    remindCancel.setVisibility(View.VISIBLE);
                } else {
                    rl_remind_cancle.setVisibility(View.GONE);
                    remindCancel.setVisibility(View.GONE);
                }
            }
            // Unlike the two-line layout, the container is hidden at status 1 or 9 only when both
            // extra maps and both ids are empty.
            if (StringUtils.isEmpty(schedule.formId) &&
                    StringUtils.isEmpty(schedule.articleId) && schedule.extraMap.nothing == true && schedule.doctorExtraMap.nothing == true &&
                    (schedule.getScheduleStatus() == 1 || schedule.getScheduleStatus() == 9)) {
                rl_remind_cancle.setVisibility(View.GONE);
            }
            // remindPatient picks whose content the line shows; a doctor line gets its label from
            // remindSelf and remindSign as in the two-line layout.
            if (schedule.remindPatient == 1) {
                tv_object1.setText("患者");
                remindContent.setText(schedule.getRemindContent());
            } else {
                remindContent.setText(schedule.doctorRemindContent);
                if (schedule.remindSelf != 1) {
                    tv_object1.setText("签约医生");
                } else {
                    if (schedule.remindSign != 1) {
                        tv_object1.setText("医生");
                    } else {
                        tv_object1.setText("医生、签约医生");
                    }
                }
            }
            // Patient reminders use extraMap and others use doctorExtraMap; a tap on rl_find_more
            // picks the map the same way, so the label and the opened target agree.
            if (FollowupNavigator.hasScheduleContent(schedule, schedule.remindPatient == 1 ? schedule.extraMap : schedule.doctorExtraMap) == false) {
                //都为空时隐藏
                findMoreButton.setVisibility(View.GONE);
            } else {
                FollowModulePlan.ExtraMap extraMap = (schedule.remindPatient == 1 ? schedule.extraMap : schedule.doctorExtraMap);
                findMoreButton.setVisibility(View.VISIBLE);
                if (extraMap.nothing == true) {
                    findMoreButton.setText("查看更多");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                } else if (extraMap.onlyImage == true) {
                    findMoreButton.setText("提醒患者上传图片");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_ic_extra_image, 0, 0, 0);
                } else if (extraMap.onlyArticle == true) {
                    findMoreButton.setText("《" + extraMap.articleList.get(0).title + "》");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_articele, 0, 0, 0);
                } else if (extraMap.onlyForm == true) {
                    findMoreButton.setText("《" + extraMap.formList.get(0).title + "》");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(PatientResources.DrawableRes2.ngr_patient_form, 0, 0, 0);

                } else {
                    findMoreButton.setText("查看更多");
                    findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                }
            }
        }

        // false means the divider has not been resized for this bind; each layout listener sets it
        // to true once it has run.
        divider.setTag(false);
        // Listeners are added through this observer but removed through a fresh
        // getViewTreeObserver call, since a ViewTreeObserver instance can stop being alive after
        // layout.
        final ViewTreeObserver observer = remindContent.getViewTreeObserver();
        String date = DateUtils.format(schedule.getFollowDate(), "yyyy-MM-dd");
        // Indexed by status: status 0 and 1 use their own index and status 9 uses index 2, so the
        // array needs at least three entries.
        String[] follow_remind_status = this.context.getResources().getStringArray(com.syteza.ngaridoctor.patient.PatientResources.ArrayRes.follow_remind_status);

        // The hour is padded to two digits and minutes are always 00. Example: remindHour 8 gives
        // "08:00" and 14 gives "14:00" after the date.
        jiezhiriqi.setText(date + " " + (schedule.remindHour < 10 ? "0" + schedule.remindHour + ":00" : schedule.remindHour + ":" + "00"));
        //查看更多widget
        findMoreText = findMoreButton.getText().toString();
        findMoreText2 = findMoreButton2.getText().toString();
        // Must run before any widening: holders are reused, so a width set for an earlier row
        // would otherwise stay. The first bind of each button records its layout width instead.
        resetFindMoreWidth(findMoreButton);
        resetFindMoreWidth(findMoreButton2);
        // Status 9 is the value the cancel dialog sets. It widens non-default labels to space_460,
        // shows label index 2 and hides both cancel texts.
        if (schedule.getScheduleStatus() == 9) {
            // Only titled or image labels are widened; a 查看更多 label keeps the width recorded on
            // first bind.
            if (!findMoreText.equals("查看更多")) {
                ViewGroup.LayoutParams layoutParams = findMoreButton.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_460);
                findMoreButton.setLayoutParams(layoutParams);
            }
            if (!findMoreText2.equals("查看更多")) {
                ViewGroup.LayoutParams layoutParams = findMoreButton2.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_460);
                findMoreButton2.setLayoutParams(layoutParams);
            }
            status.setText(follow_remind_status[2]);
            status.setTextColor(context.getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            remindCancel.setVisibility(View.GONE);
            remindCancel2.setVisibility(View.GONE);
            // Runs after layout because remindContent's height is only known once it has been
            // measured. The divider becomes a 1dp-wide line under the yuan view, indented space_26
            // from the left, with height space_240 plus the content height. Status 0 rows use
            // space_300 as the base instead. The tag on the divider flips from false to true once
            // this has run; the listener then removes itself, as a resize asks for another layout.
            observer.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    DensityUtils.dp2px(1.0F),
                                    AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_240) + remindContent.getHeight() );
                            lp.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_26), 0, 0, 0);
                            lp.addRule(RelativeLayout.BELOW, PatientResources.IdRes2.yuan);
                            divider.setLayoutParams(lp);
                            divider.setTag(true);
                            remindContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        } else if (schedule.getScheduleStatus() == 0) {
            // In mode 2, editable rows get a blank status and the space_300 divider. Non-editable
            // rows show label index 0 and add no listener, so their divider keeps its current
            // layout and its tag stays false.
            if (mode == 2) {
                if (editable) {
                    if (!findMoreText.equals("查看更多")) {
                        ViewGroup.LayoutParams layoutParams = findMoreButton.getLayoutParams();
                        layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_350);
                        findMoreButton.setLayoutParams(layoutParams);
                    }
                    if (!findMoreText2.equals("查看更多")) {
                        ViewGroup.LayoutParams layoutParams = findMoreButton2.getLayoutParams();
                        layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_350);
                        findMoreButton2.setLayoutParams(layoutParams);
                    }
                    status.setText("");
                    status.setTextColor(context.getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                    observer.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            DensityUtils.dp2px(1.0F),
                                            AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_300) + remindContent.getHeight());
                                    lp.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_26), 0, 0, 0);
                                    lp.addRule(RelativeLayout.BELOW, PatientResources.IdRes2.yuan);
                                    divider.setLayoutParams(lp);
                                    divider.setTag(true);
                                    remindContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                } else {
                    status.setText(follow_remind_status[schedule.getScheduleStatus()]);
                }
                // With no patient extra content and no form or article id, the patient button is
                // made visible with the default label, undoing the earlier hide. formId and
                // articleId must be non-null here, since length() is called on them.
                if (schedule.extraMap.nothing == true) {
                    if (schedule.formId.length() == 0 && schedule.articleId.length() == 0) {
                        findMoreButton.setVisibility(View.VISIBLE);
                        findMoreButton.setText("查看更多");
                        findMoreButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, PatientResources.DrawableRes2.ngr_patient_followup_findmore, 0);
                    }
                }
            } else {
                // Outside mode 2, status 0 rows widen non-default labels to space_350, blank the
                // status and resize the divider whether or not the row is editable.
                if (!findMoreText.equals("查看更多")) {
                    ViewGroup.LayoutParams layoutParams = findMoreButton.getLayoutParams();
                    layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_350);
                    findMoreButton.setLayoutParams(layoutParams);
                }
                if (!findMoreText2.equals("查看更多")) {
                    ViewGroup.LayoutParams layoutParams = findMoreButton2.getLayoutParams();
                    layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_350);
                    findMoreButton2.setLayoutParams(layoutParams);
                }

                status.setText("");
                status.setTextColor(context.getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                observer.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                        DensityUtils.dp2px(1.0F),
                                        AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_300) + remindContent.getHeight());
                                lp.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_26), 0, 0, 0);
                                lp.addRule(RelativeLayout.BELOW, PatientResources.IdRes2.yuan);
                                divider.setLayoutParams(lp);
                                divider.setTag(true);
                                remindContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }

        } else if (schedule.getScheduleStatus() == 1) {
            // Status 1 widens non-default labels to space_460, hides both cancel texts, shows
            // label index 1 and uses space_240 as the divider base.
            if (!findMoreText.equals("查看更多")) {
                ViewGroup.LayoutParams layoutParams = findMoreButton.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_460);
                findMoreButton.setLayoutParams(layoutParams);
            }
            if (!findMoreText2.equals("查看更多")) {
                ViewGroup.LayoutParams layoutParams = findMoreButton2.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_460);
                findMoreButton2.setLayoutParams(layoutParams);
            }
            remindCancel.setVisibility(View.GONE);
            remindCancel2.setVisibility(View.GONE);
            status.setText(follow_remind_status[schedule.getScheduleStatus()]);
            status.setTextColor(context.getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            observer.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    DensityUtils.dp2px(1.0F),
                                    AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_240) + remindContent.getHeight());
                            lp.setMargins(AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_26), 0, 0, 0);
                            lp.addRule(RelativeLayout.BELOW, PatientResources.IdRes2.yuan);
                            divider.setLayoutParams(lp);
                            divider.setTag(true);
                            remindContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        // The same four ids on every call, whatever branch ran.
        return list;
    }


    /**
     * Both cancel ids open the same dialog. A find-more tap opens an assessment page when its side
     * holds just a form (a formId with no extra content and no articleId, or an extra map holding
     * only a form); otherwise it passes that side's extra map to FollowupNavigator.
     */
    @Override
    public void onItemClick(View itemView, int position, Object item) {
        FollowSchedule schedule = (FollowSchedule) item;
        String patientMpiId = schedule.getMpiId();
        int id = itemView.getId();
        if (id == PatientResources.IdRes2.remind_cancel) {    //  取消提醒
            showCancelDialog(schedule);
        } else if (id == PatientResources.IdRes2.rl_find_more) {//提醒患者-查看更多
            // The first two branches both give 1, so toType is 1 exactly when remindPatient is 1,
            // and 2 otherwise.
            if (schedule.remindPatient == 1 && schedule.remindSelf == 1) {

                toType = 1;
            } else if (schedule.remindPatient == 1) {
                toType = 1;
            } else {
                toType = 2;
            }
            // EventBus keeps sticky events for subscribers that register after the post. The cast
            // needs the adapter to be hosted by FollowUpPlanActivity.
            EventBus.getDefault().postSticky(new TeamIdForForm(((FollowUpPlanActivity) context).getTeamId()));
            EventBus.getDefault().postSticky(new FormToType(toType));

            // Chosen as in bindDataToView, so the target matches the label the row shows.
            FollowModulePlan.ExtraMap extraMap = (schedule.remindPatient == 1 ? schedule.extraMap : schedule.doctorExtraMap);
            // Example: formId set, articleId empty and extraMap.nothing true opens that formId; an
            // extra map with onlyForm opens its first form whatever formId holds.
            if ((!StringUtils.isEmpty(schedule.formId) && extraMap.nothing && StringUtils.isEmpty(schedule.articleId)
                            || (!extraMap.nothing && extraMap.onlyForm))) {
                // The doctor name is read before AppSession.refresh() and the organ and department
                // after it, so the refresh affects only the latter two.
                doctorName = AppSession.doctor.getName();
                AppSession.refresh();
                hospitalId = AppSession.doctor.getOrgan();
                this.patientMpiId = patientMpiId;
                // Always empty, so the URL carries an empty name= parameter.
                patientName = "";
                // A doctor without a department sends depId=0.
                if (AppSession.doctor.department == null) {
                    departmentId = 0;
                } else {
                    departmentId = AppSession.doctor.department;
                }
                // Same test as the second half of the condition above: an extra map holding only a
                // form wins over schedule.formId.
                if (!extraMap.nothing && extraMap.onlyForm) {
                    assessId = extraMap.formList.get(0).id;
                } else {
                    assessId = schedule.formId;
                }

                // Values other than docName are appended without encoding. With the static defaults the
                // query reads
                // appId=2&appType=2&hospitalId=..&depId=..&assessId=..&shareType=0&conType=4&userId=..&name=&phone=&docId=..&docName=..&fillType=2&conMethod=backToPre&toType=1
                // (or toType=2).
                StringBuffer buffer = new StringBuffer();
                buffer.append(Config.backupHost).append("?").append("appId=").append(appId).append("&").append("appType=").append(appType)
                      .append("&").append("hospitalId=").append(hospitalId).
                        append("&").append("depId=").append(departmentId).append("&").
                        append("assessId=").append(assessId).append("&").append("shareType=").
                        append(shareType).append("&").append("conType=").
                        append(4).append("&").append("userId=").
                        append(this.patientMpiId).append("&").append("name=").
                        append(patientName).append("&").append("phone=").
                        append(patientPhone).append("&").append("docId=").
                        append(doctorId).append("&").append("docName=").
                        append(Uri.encode(doctorName)).append("&").append("fillType=").
                        append(fillType).append("&").append("conMethod=").
                        append("backToPre").append("&").append("toType=").append(toType);
                // When formChanged is set, the history-answer request runs first. It fills
                // hasAnswer and answerUrl, which the openAssessForPatient callback reads to open
                // the saved answer instead of the returned url.
                if (formChanged != null) {
                    pendingAssessUrl = buffer.toString();
                    queryHistoryAnswer(schedule.getId(), assessId);
                } else {
                    openAssessForPatient(assessId, buffer.toString(), schedule.getId());
                }
            } else {
                // Non-form path: the schedule's own map object carries the context to
                // FollowupNavigator, namely isFromDate, needImage copied from the schedule,
                // formChanged and the schedule id. These writes stay on the item after the tap.
                if (fromDate) {
                    extraMap.isFromDate = true;
                }
                extraMap.needImage = schedule.needImage;
                if (formChanged != null) {
                    formChanged.scheduleId = schedule.getId();
                }
                extraMap.followupFormChanged = formChanged;
                extraMap.scheduleId = schedule.getId();
                FollowupNavigator.openFollowupTarget(context, extraMap, schedule.formId, schedule.articleId, patientMpiId, false);
            }
        } else if (id == PatientResources.IdRes2.remind_cancel2) {
            showCancelDialog(schedule);
        } else if (id == PatientResources.IdRes2.rl_find_more2) {//医生-查看更多
            // The doctor button always uses toType 2 and doctorExtraMap, whatever remindPatient
            // is; the rest matches the patient button.
            toType = 2;
            EventBus.getDefault().postSticky(new FormToType(toType));
            EventBus.getDefault().postSticky(new TeamIdForForm(((FollowUpPlanActivity) context).getTeamId()));
            // Same form test as the patient button, applied to doctorExtraMap; formId and
            // articleId are still the schedule's own.
            if ((!StringUtils.isEmpty(schedule.formId) && schedule.doctorExtraMap.nothing && StringUtils.isEmpty(schedule.articleId)
                    || (!schedule.doctorExtraMap.nothing && schedule.doctorExtraMap.onlyForm))) {
                doctorName = AppSession.doctor.getName();
                AppSession.refresh();
                hospitalId = AppSession.doctor.getOrgan();
                this.patientMpiId = patientMpiId;
                patientName = "";
                if (AppSession.doctor.department == null) {
                    departmentId = 0;
                } else {
                    departmentId = AppSession.doctor.department;
                }
                if (!schedule.doctorExtraMap.nothing && schedule.doctorExtraMap.onlyForm) {
                    assessId = schedule.doctorExtraMap.formList.get(0).id;
                } else {
                    assessId = schedule.formId;
                }

                StringBuffer buffer = new StringBuffer();
                buffer.append(Config.backupHost).append("?").append("appId=").append(appId).append("&").append("appType=").append(appType)
                      .append("&").append("hospitalId=").append(hospitalId).
                        append("&").append("depId=").append(departmentId).append("&").
                        append("assessId=").append(assessId).append("&").append("shareType=").
                        append(shareType).append("&").append("conType=").
                        append(4).append("&").append("userId=").
                        append(this.patientMpiId).append("&").append("name=").
                        append(patientName).append("&").append("phone=").
                        append(patientPhone).append("&").append("docId=").
                        append(doctorId).append("&").append("docName=").
                        append(Uri.encode(doctorName)).append("&").append("fillType=").
                        append(fillType).append("&").append("conMethod=").
                        append("backToPre").append("&").append("toType=").append(toType);
                if (formChanged != null) {
                    pendingAssessUrl = buffer.toString();
                    queryHistoryAnswer(schedule.getId(), assessId);
                } else {
                    openAssessForPatient(assessId, buffer.toString(), schedule.getId());
                }
            } else {
                if (fromDate) {
                    schedule.doctorExtraMap.isFromDate = true;
                }
                schedule.doctorExtraMap.needImage = schedule.needImage;
                if (formChanged != null) {
                    formChanged.scheduleId = schedule.getId();
                }
                schedule.doctorExtraMap.followupFormChanged = formChanged;
                schedule.doctorExtraMap.scheduleId = schedule.getId();
                FollowupNavigator.openFollowupTarget(context, schedule.doctorExtraMap, schedule.formId, schedule.articleId, patientMpiId, false);
            }
        }

    }


    /**
     * 取消提醒确认对话框
     *
     * @param schedule
     */
    private void showCancelDialog(final FollowSchedule schedule) {
        // The positive button (暂不取消) only dismisses. The negative button (取消提醒) runs the cancel,
        // and onShow colours it red and the positive one grey.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setTitle("确定取消本次随访提醒？");
        builder.setMessage("取消后，将不再给该患者发送该日程");
        builder.setPositiveButton("暂不取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                // Casts context to Activity, so the adapter must be built with an Activity.
                CancelScheduleTask cancelScheduleTask = new CancelScheduleTask((Activity) context, schedule.getId());
                // Captured before the row is set to 9 below; restoreCallback writes it back.
                final int previousStatus = schedule.getScheduleStatus();
                // Shows the generic toast, restores the earlier status and redraws the list; it
                // serves both network failure and a refusal found in a successful response.
                final ActionCallbacks.FailCallback restoreCallback = new ActionCallbacks.FailCallback() {
                    @Override
                    public void processFail(int errCode, String errMsg) {
                        failCallback.processFail(errCode, errMsg);
                        schedule.setScheduleStatus(previousStatus);
                        FollowUpPlanAdapter.this.notifyDataSetChanged();
                    }
                };
                // successCallback shows the cancelled toast only on code 200. Any other answer
                // goes to restoreCallback with code 0 and a null message, which failCallback
                // ignores.
                cancelScheduleTask.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> result) {
                        successCallback.processSuccess(result);
                        // A refusal from the server answers without code 200.
                        if (result.result.indexOf("\"code\":200") == -1) {
                            restoreCallback.processFail(0, null);
                        }
                    }
                });
                cancelScheduleTask.setFailCallback(restoreCallback);
                cancelScheduleTask.execute();
                // The row is marked 9 and redrawn at once, before the cancel request answers.
                // A failed or refused request shows a toast and restores the earlier status.
                schedule.setScheduleStatus(9);
                FollowUpPlanAdapter.this.notifyDataSetChanged();
            }
        });


        // Colours are set in onShow, once the dialog's buttons exist.
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button cancel = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                cancel.setTextColor(ContextCompat.getColor(context, AppResources.Color2.ngr_textColorSecondary));

                Button confirm = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                confirm.setTextColor(ContextCompat.getColor(context, AppResources.Color2.red));
            }
        });
        dialog.show();
    }


    /**
     * Asks whether this schedule's form already has an answer, and stores the result in hasAnswer
     * and answerUrl for openTarget, then opens the page built from pendingAssessUrl.
     */
    private void queryHistoryAnswer(final int scheduleId, final String formId) {
        // Cleared first so that an answer found for an earlier schedule can't be opened when this
        // request finds none or fails.
        hasAnswer = false;
        answerUrl = null;
        // Copied into a final local so the callback opens this tap's URL even if a later tap
        // replaces pendingAssessUrl before the answer arrives.
        final String url = pendingAssessUrl;
        FollowQueryService_queryHistoryAnswer request = new FollowQueryService_queryHistoryAnswer();
        request.scheduleId = scheduleId;
        request.formId = formId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                          @Override
                          public void onSuccess(Serializable result) {
                              QueryHistoryAnswerResponse response = (QueryHistoryAnswerResponse) result;
                              if (result != null) {
                                  // answerUrl is replaced only when flag is true. Otherwise it
                                  // stays null, as cleared before the request.
                                  hasAnswer = response.flag;
                                  if (hasAnswer) {
                                      answerUrl = response.answerUrl;
                                  }
                              }
                              // Opens the assessment whether or not an answer was found;
                              // openTarget then picks answerUrl or the returned URL.
                              openAssessForPatient(formId, url, scheduleId);
                          }
                      }, new RequestHelper.ObjectFailCallback() {
                          @Override
                          public void onFail(int code, String msg) {
                              // On failure the message is shown and the flow goes on with
                              // hasAnswer false, so the returned URL is opened.
                              ToastHolder.ToastUtil.show(msg, Config.shortDelay);
                              openAssessForPatient(formId, url, scheduleId);
                          }
                      }
        );
    }

    /**
     * Restores the width the button had when its row was first bound.
     */
    private void resetFindMoreWidth(TextView button) {
        // Both buttons use the findmore id as tag key, but tags belong to each view, so findmore
        // and findmore2 each keep their own recorded width.
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        Object width = button.getTag(PatientResources.IdRes2.findmore);
        // A null tag means first bind of this view: the layout width is recorded and left
        // unchanged. Later binds restore it, undoing space_350 or space_460 from an earlier row.
        if (width == null) {
            button.setTag(PatientResources.IdRes2.findmore, layoutParams.width);
        } else {
            layoutParams.width = (Integer) width;
            button.setLayoutParams(layoutParams);
        }
    }


    /**
     * Sends the built URL, assess id, session doctor id and the patientMpiId field, and opens the
     * string the server returns in WebViewActivity.
     */
    private void openAssessForPatient(String assessId, String url, int scheduleId) {
        GetDefaultAssessForPatient request = new GetDefaultAssessForPatient();
        GetDefaultAssessForPatient.Entry map = new GetDefaultAssessForPatient.Entry();
        request.map = map;
        map.url = url;
        map.assessId = assessId;
        // The session's doctor id is sent here, while the URL's docId came from the constructor's
        // doctorId.
        map.doctorId = AppSession.doctorId;
        map.mpiId = patientMpiId;
        // The schedule id is sent only when fromDate is true; otherwise that field is left unset.
        if (fromDate) {
            map.scheduleId = scheduleId;
        }
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
                          @Override
                          public void onSuccess(Serializable result) {
                              openTarget((String) result);
                          }

                          // Without an answer the returned URL opens; with one, answerUrl opens
                          // unless it is empty. Example: hasAnswer true with an empty answerUrl
                          // opens the returned URL.
                          public void openTarget(String url) {
                              fallbackUrl = url;
                              if (!hasAnswer) {
                                  WebViewActivity.start(context, fallbackUrl, "");
                              } else {
                                  if (!StringUtils.isEmpty(answerUrl)) {
                                      WebViewActivity.start(context, answerUrl, "");
                                  } else {
                                      WebViewActivity.start(context, fallbackUrl, "");
                                  }
                              }
                          }
                      }, new RequestHelper.ObjectFailCallback() {
                          @Override
                          public void onFail(int code, String msg) {
                              // Only the message is shown; no page opens.
                              ToastHolder.ToastUtil.show(msg, Config.shortDelay);
                          }
                      }
        );
    }
}
