/*
 * Shows a settings screen for free follow-up chat and saves the result to the server through
 * PatientHttpApi. The screen has three modes, held in hasEndStatus as 0, 1 and 2; in mode 2 a row
 * of day tabs and a row of count tabs set the limits of the free window. Launched with a session
 * id, it fetches the trigger from the server; launched with a FollowChatTriggerListInfo, it edits
 * the trigger carried inside that object and may be read-only. Every tap changes the one shared
 * followChatTrigger and then redraws from it. refreshStatusViews draws the mode, selectOpenDays
 * and selectOpenTotal turn tab positions into stored numbers, and refreshOpenHint rewrites the
 * hint. The save button sends the object and closes the screen on success.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTrigger;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTriggerListInfo;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

@Route(path = "/patient/followupsetting")
public class FollowupSettingActivity extends SysFragmentActivity implements View.OnClickListener {
    /**
     * Six count tabs and six day tabs: openTotalTabN is bound to tv_numberN and openDaysTabN to
     * tv_dayN, so tab position N in the select methods means the Nth view of each row.
     */
    private TextView statusTabFree, statusTabPaid, statusTabOff, titleText, openTotalTab1, openTotalTab2, openTotalTab3, openTotalTab4, openTotalTab5, openTotalTab6, openDaysTab1, openDaysTab2, openDaysTab3, openDaysTab4, openDaysTab5, openDaysTab6;
    /**
     * Icons for the three mode tabs, loaded once in initDrawables and swapped on each refresh to
     * show which mode is on.
     */
    private Drawable selectedIconFree, selectedIconPaid, selectedIconOff;
    private Drawable unselectedIconFree, unselectedIconPaid, unselectedIconOff;
    private LinearLayout bottomLayout;
    private RelativeLayout statusLayout;
    /**
     * Tab position (1 to 6) of the highlighted count tab, or -1 when none is highlighted;
     * selectOpenTotal compares a new tap with it to spot a second tap on the same tab.
     */
    private int selectedTotalIndex = -1;
    /**
     * Tab position (1 to 6) of the highlighted day tab, or -1 when none is highlighted;
     * selectOpenDays uses it in the same way.
     */
    private int selectedDaysIndex = -1;
    /**
     * The one model that taps edit and that submitSettings sends. It is replaced by the server
     * reply in session mode, taken from listInfo in list mode, or created with defaults by
     * refreshStatusViews when still null.
     */
    private FollowChatTrigger followChatTrigger;
    private TextView titleCenter, rightButton;
    /**
     * Set only in session mode, where it and doctorId make up the fetch request in loadTrigger.
     */
    private String sessionId;
    private Integer doctorId;
    /**
     * Non-null only when launched through startWithInfo; onCreate uses this to pick list mode over
     * session mode.
     */
    private FollowChatTriggerListInfo listInfo;

    /**
     * Starts the screen in session mode; the extra keys here must match the ones onCreate reads
     * back.
     */
    public static void startForSession(Context context, String sessionId, Integer doctorId) {
        Intent intent = new Intent(context, FollowupSettingActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("doctorId", doctorId);
        context.startActivity(intent);
    }

    /**
     * Starts the screen in list mode; onCreate reads the info back with getSerializableExtra under
     * the same key "f".
     */
    public static void startWithInfo(Context context, FollowChatTriggerListInfo info) {
        Intent intent = new Intent(context, FollowupSettingActivity.class);
        intent.putExtra("f", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews runs, because every findViewById call depends on
        // it.
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_followupseting);
        Intent intent = getIntent();
        // Drawables and views are set up before either branch runs, because both branches reach
        // refreshStatusViews, which uses them.
        initDrawables();
        bindViews();
        listInfo = (FollowChatTriggerListInfo) intent.getSerializableExtra("f");
        // No list info means session mode: the trigger has to come from the server.
        if (listInfo == null) {
            sessionId = intent.getStringExtra("sessionId");
            doctorId = intent.getIntExtra("doctorId", -1);
            // The save button is shown only when a session id was passed; without one the mode and
            // limit tabs can still be tapped but nothing can be sent.
            if (sessionId != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("保存设置");
            }
            titleCenter.setText("个人随访设置");
            setClickableItems(new int[]{PatientResources.IdRes.llback, PatientResources.IdRes.tv1, PatientResources.IdRes.tv2, PatientResources.IdRes.tv3, PatientResources.IdRes.tv_day1, PatientResources.IdRes.tv_day2, PatientResources.IdRes.tv_day3, PatientResources.IdRes.tv_day4, PatientResources.IdRes.tv_day5, PatientResources.IdRes.tv_day6, PatientResources.IdRes.tv_number1, PatientResources.IdRes.tv_number2, PatientResources.IdRes.tv_number3, PatientResources.IdRes.tv_number4, PatientResources.IdRes.tv_number5, PatientResources.IdRes.tv_number6});
            // Fetches the trigger; loadTrigger also draws a default state at once so the screen is
            // not blank while the request runs.
            loadTrigger();
        } else {
            // List mode edits the trigger object held inside listInfo directly, so taps change
            // that object too.
            followChatTrigger = listInfo.followChatTrigger;
            // Only editable for a role above zero or for the personal setting
            if (listInfo.role > 0 || listInfo.name.equals("个人")) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("保存设置");
                setClickableItems(new int[]{PatientResources.IdRes.llback, PatientResources.IdRes.tv1, PatientResources.IdRes.tv2, PatientResources.IdRes.tv3, PatientResources.IdRes.tv_day1, PatientResources.IdRes.tv_day2, PatientResources.IdRes.tv_day3, PatientResources.IdRes.tv_day4, PatientResources.IdRes.tv_day5, PatientResources.IdRes.tv_day6, PatientResources.IdRes.tv_number1, PatientResources.IdRes.tv_number2, PatientResources.IdRes.tv_number3, PatientResources.IdRes.tv_number4, PatientResources.IdRes.tv_number5, PatientResources.IdRes.tv_number6});
            } else {
                // Read-only: only the back item is passed to setClickableItems, while the mode and
                // limit tabs still show the stored values.
                setClickableItems(new int[]{PatientResources.IdRes.llback});
            }
            titleCenter.setText(listInfo.name + "随访设置");
            // The trigger is already on hand here, so it is drawn at once and no request is made.
            refreshStatusViews();
        }
        bindViews();
    }

    /**
     * Loads a selected and an unselected icon for each of the three mode tabs; refreshStatusViews
     * picks between them based on hasEndStatus.
     */
    private void initDrawables() {
        selectedIconFree = getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_followupsetingselect1);
        selectedIconPaid = getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_followupsetingselect2);
        selectedIconOff = getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_followupsetingselect3);
        unselectedIconFree = getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_followupsetingunselect1);
        unselectedIconPaid = getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_followupsetingunselect2);
        unselectedIconOff = getResources().getDrawable(PatientResources.DrawableRes2.ngr_patient_followupsetingunselect3);
    }

    /**
     * Looks up every view the screen uses and binds the save action to the right-hand title
     * button.
     */
    private void bindViews() {
        // statusLayout wraps the paid-mode tab; in mode 2 its background is highlighted, not the
        // paid tab's own background.
        statusLayout = (RelativeLayout) findViewById(PatientResources.IdRes.rl_2);
        titleCenter = (TextView) findViewById(PatientResources.IdRes.lblcenter);
        rightButton = (TextView) findViewById(PatientResources.IdRes.lblright);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSettings();
            }
        });
        statusTabFree = (TextView) findViewById(PatientResources.IdRes.tv1);
        statusTabPaid = (TextView) findViewById(PatientResources.IdRes.tv2);
        statusTabOff = (TextView) findViewById(PatientResources.IdRes.tv3);
        titleText = (TextView) findViewById(PatientResources.IdRes.tv_title);
        bottomLayout = (LinearLayout) findViewById(PatientResources.IdRes.llbottom);
        openTotalTab1 = (TextView) findViewById(PatientResources.IdRes.tv_number1);
        openTotalTab2 = (TextView) findViewById(PatientResources.IdRes.tv_number2);
        openTotalTab3 = (TextView) findViewById(PatientResources.IdRes.tv_number3);
        openTotalTab4 = (TextView) findViewById(PatientResources.IdRes.tv_number4);
        openTotalTab5 = (TextView) findViewById(PatientResources.IdRes.tv_number5);
        openTotalTab6 = (TextView) findViewById(PatientResources.IdRes.tv_number6);
        openDaysTab1 = (TextView) findViewById(PatientResources.IdRes.tv_day1);
        openDaysTab2 = (TextView) findViewById(PatientResources.IdRes.tv_day2);
        openDaysTab3 = (TextView) findViewById(PatientResources.IdRes.tv_day3);
        openDaysTab4 = (TextView) findViewById(PatientResources.IdRes.tv_day4);
        openDaysTab5 = (TextView) findViewById(PatientResources.IdRes.tv_day5);
        openDaysTab6 = (TextView) findViewById(PatientResources.IdRes.tv_day6);
    }

    /**
     * Sends followChatTrigger as it stands. Success closes the screen; failure leaves the user on
     * it with a toast.
     */
    private void submitSettings() {
        LoadingDialog.show(this);
        // Kept so that a failed request leaves the stored limits as they were
        final Integer keptDays = followChatTrigger.openDays;
        final Integer keptTotal = followChatTrigger.openTotal;
        // Outside the limited mode the day/count limits are reset to defaults
        if (followChatTrigger.hasEndStatus != 2) {
            followChatTrigger.openDays = 2;
            followChatTrigger.openTotal = 0;
        }
        HttpClient.getInstance().create(PatientHttpApi.class).addorUpdateFollowChatTrigger(followChatTrigger)
                .compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean requestResult) {
                        // The dialog is dismissed on both paths before anything else runs, so it
                        // cannot be left showing.
                        LoadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Only the two limits are restored; hasEndStatus was not changed by this
                        // method and keeps the user's pick.
                        followChatTrigger.openDays = keptDays;
                        followChatTrigger.openTotal = keptTotal;
                        ToastUtil.show("提交失败请稍后再试", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Asks the server for the trigger of this doctor and session; the request object carries only
     * those two fields.
     */
    private void loadTrigger() {
        FollowChatTrigger request = new FollowChatTrigger();
        request.doctorId = doctorId;
        request.sessionId = sessionId;
        LoadingDialog.show(this);
        HttpClient.getInstance().create(PatientHttpApi.class).getFollowChatTrigger(request)
                .compose(RxTransformers.bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<FollowChatTrigger>() {
                    @Override
                    public void onNext(FollowChatTrigger followChatTrigger) {
                        LoadingDialog.dismiss();
                        FollowupSettingActivity.this.followChatTrigger = followChatTrigger;
                        // Redraws from the server values, replacing the default drawn at the end
                        // of loadTrigger.
                        refreshStatusViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the default trigger made by the earlier refresh is kept and
                        // drawn again, so the user can still pick a mode.
                        LoadingDialog.dismiss();
                        refreshStatusViews();
                    }
                });
        // Runs right after the request is subscribed, usually before the reply arrives. With
        // followChatTrigger still null, this creates the default trigger in mode 1.
        refreshStatusViews();
    }

    /**
     * Draws the mode tabs, hint and limit rows from followChatTrigger. At most one of the three
     * status branches matches; a hasEndStatus outside 0 to 2 leaves the tabs as they were drawn
     * last.
     */
    private void refreshStatusViews() {

        // A missing trigger becomes a new one in mode 1 for this doctor. Its limits are not set
        // here, and mode 1 never reads them.
        if (followChatTrigger == null) {
            followChatTrigger = new FollowChatTrigger();
            followChatTrigger.hasEndStatus = 1;
            followChatTrigger.doctorId = doctorId;
        }
        // Mode 0: the off tab is highlighted, the hint text is fixed and the limit rows are
        // hidden.
        if (followChatTrigger.hasEndStatus == 0) {
            statusTabOff.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
            statusTabOff.setCompoundDrawablesWithIntrinsicBounds(null, selectedIconOff, null, null);
            statusTabOff.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
            statusLayout.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            statusTabPaid.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIconPaid, null, null);
            statusTabPaid.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            statusTabFree.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            statusTabFree.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIconFree, null, null);
            statusTabFree.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            titleText.setText("病人无法通过随访入口主动提问，但是可以填写表单！");
            findViewById(PatientResources.IdRes.llbottom).setVisibility(View.GONE);
        }
        // Mode 1: the free tab is highlighted, the hint text is fixed and the limit rows are
        // hidden.
        if (followChatTrigger.hasEndStatus == 1) {
            statusTabOff.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            statusTabOff.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIconOff, null, null);
            statusTabOff.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            statusLayout.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            statusTabPaid.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIconPaid, null, null);
            statusTabPaid.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            statusTabFree.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
            statusTabFree.setCompoundDrawablesWithIntrinsicBounds(null, selectedIconFree, null, null);
            statusTabFree.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
            titleText.setText("病人可通过随访入口一直免费提问，不建议开启！");
            findViewById(PatientResources.IdRes.llbottom).setVisibility(View.GONE);
        }
        // Mode 2: the paid tab's icon and text and the surrounding statusLayout are highlighted,
        // the hint is built from the limits, and the limit rows are shown.
        if (followChatTrigger.hasEndStatus == 2) {
            statusTabOff.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            statusTabOff.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIconOff, null, null);
            statusTabOff.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            statusLayout.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
            statusTabPaid.setCompoundDrawablesWithIntrinsicBounds(null, selectedIconPaid, null, null);
            statusTabPaid.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
            statusTabFree.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            statusTabFree.setCompoundDrawablesWithIntrinsicBounds(null, unselectedIconFree, null, null);
            statusTabFree.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            refreshOpenHint();
            findViewById(PatientResources.IdRes.llbottom).setVisibility(View.VISIBLE);
            // When neither limit is set, the day limit defaults to tab 2, which stores 2 days. The
            // hint is then rewritten to match.
            if (followChatTrigger.openDays == 0 && followChatTrigger.openTotal == 0) {
                selectOpenDays(2);
            }
            // Map the stored day/count values back to their tab positions
            if (followChatTrigger.openDays != 0) {
                // Reverse of the table in selectOpenDays (1, 2, 3, 7, 14, 30 are tabs 1 to 6).
                // Example: openDays 14 highlights day tab 5. A value outside this list highlights
                // no day tab.
                switch (followChatTrigger.openDays) {
                    case 1:
                        selectOpenDays(1);
                        break;
                    case 2:
                        selectOpenDays(2);
                        break;
                    case 3:
                        selectOpenDays(3);
                        break;
                    case 7:
                        selectOpenDays(4);
                        break;
                    case 14:
                        selectOpenDays(5);
                        break;
                    case 30:
                        selectOpenDays(6);
                        break;
                }
            }
            // Reverse of the table in selectOpenTotal (3, 5, 10, 15, 20, 30 are tabs 1 to 6).
            // Example: openTotal 10 highlights count tab 3. A value outside this list highlights
            // no count tab.
            if (followChatTrigger.openTotal != 0) {
                switch (followChatTrigger.openTotal) {
                    case 3:
                        selectOpenTotal(1);
                        break;
                    case 5:
                        selectOpenTotal(2);
                        break;
                    case 10:
                        selectOpenTotal(3);
                        break;
                    case 15:
                        selectOpenTotal(4);
                        break;
                    case 20:
                        selectOpenTotal(5);
                        break;
                    case 30:
                        selectOpenTotal(6);
                        break;
                }
            }
        }
        // Runs after each refresh, whatever the mode, and keeps a 4dp gap between each mode tab's
        // icon and its text.
        statusTabFree.setCompoundDrawablePadding(DensityUtils.dp2px(4.0F));
        statusTabPaid.setCompoundDrawablePadding(DensityUtils.dp2px(4.0F));
        statusTabOff.setCompoundDrawablePadding(DensityUtils.dp2px(4.0F));
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every tap, before this method's own handling.
        super.onClick(v);
        if (v.getId() == PatientResources.IdRes.llback) {
            finish();
        } else if (v.getId() == PatientResources.IdRes.tv1) {
            followChatTrigger.hasEndStatus = 1;
            // The selected indices are cleared before the redraw. Otherwise, when
            // refreshStatusViews re-selects the stored tab, the select methods would take it as a
            // second tap on the same tab and could clear a limit.
            selectedDaysIndex = -1;
            selectedTotalIndex = -1;
            refreshStatusViews();
        } else if (v.getId() == PatientResources.IdRes.tv2) {
            // Switching to mode 2 keeps the stored limits, so earlier day and count picks reappear
            // highlighted.
            followChatTrigger.hasEndStatus = 2;
            selectedDaysIndex = -1;
            selectedTotalIndex = -1;
            refreshStatusViews();
        } else if (v.getId() == PatientResources.IdRes.tv3) {
            selectedDaysIndex = -1;
            selectedTotalIndex = -1;
            // The tab order differs from the other two branches, but both indices are cleared
            // before the redraw in this branch as well.
            followChatTrigger.hasEndStatus = 0;
            refreshStatusViews();
        } else if (v.getId() == PatientResources.IdRes.tv_day1) {
            // Day tabs 1 to 6 and count tabs 1 to 6 go straight to the select methods, which store
            // the value and redraw the hint.
            selectOpenDays(1);
        } else if (v.getId() == PatientResources.IdRes.tv_day2) {
            selectOpenDays(2);
        } else if (v.getId() == PatientResources.IdRes.tv_day3) {
            selectOpenDays(3);
        } else if (v.getId() == PatientResources.IdRes.tv_day4) {
            selectOpenDays(4);
        } else if (v.getId() == PatientResources.IdRes.tv_day5) {
            selectOpenDays(5);
        } else if (v.getId() == PatientResources.IdRes.tv_day6) {
            selectOpenDays(6);
        } else if (v.getId() == PatientResources.IdRes.tv_number1) {
            selectOpenTotal(1);
        } else if (v.getId() == PatientResources.IdRes.tv_number2) {
            selectOpenTotal(2);
        } else if (v.getId() == PatientResources.IdRes.tv_number3) {
            selectOpenTotal(3);
        } else if (v.getId() == PatientResources.IdRes.tv_number4) {
            selectOpenTotal(4);
        } else if (v.getId() == PatientResources.IdRes.tv_number5) {
            selectOpenTotal(5);
        } else if (v.getId() == PatientResources.IdRes.tv_number6) {
            selectOpenTotal(6);
        }
    }

    /**
     * Highlights count tab index (1 to 6), stores its count in openTotal and rewrites the hint. A
     * second tap on the highlighted tab clears the count instead.
     */
    private void selectOpenTotal(int index) {
        // Tapping the selected tab again clears the count limit, as long as a day limit remains
        if (selectedTotalIndex != -1 && index == selectedTotalIndex && followChatTrigger.openDays != 0) {
            followChatTrigger.openTotal = 0;
            openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            // Nothing is highlighted now, so the next tap on any count tab counts as a fresh pick.
            selectedTotalIndex = -1;
            refreshOpenHint();
            return;
        }
        // Stored before the switch, so a later tap on the same tab can be matched against it. An
        // index outside 1 to 6 is still stored but changes no tab or value.
        selectedTotalIndex = index;
        switch (index) {
            case 1:
                openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                // Count tabs store 3, 5, 10, 15, 20 and 30 for positions 1 to 6;
                // refreshStatusViews holds the reverse of this table and must be kept in step with
                // it.
                followChatTrigger.openTotal = 3;
                openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));

                break;

            case 2:
                openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));

                followChatTrigger.openTotal = 5;
                break;

            case 3:
                openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                followChatTrigger.openTotal = 10;
                break;

            case 4:
                openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                followChatTrigger.openTotal = 15;
                break;

            case 5:
                openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                followChatTrigger.openTotal = 20;
                break;

            case 6:
                openTotalTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openTotalTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openTotalTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openTotalTab6.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                followChatTrigger.openTotal = 30;
                break;

        }
        // Called on every path, so the hint always matches the value just stored.
        refreshOpenHint();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Passes the call on to the superclass unchanged.
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Builds the hint from the two limits. Total 0 gives a days-only text; otherwise days 0 gives
     * a count-only text, and two non-zero values give a combined text; for example, days 7 and
     * total 10 gives "…7天内10条…".
     */
    private void refreshOpenHint() {
        if (followChatTrigger.openTotal == 0) {
            titleText.setText("患者进组时，患者获得" + followChatTrigger.openDays + "天内免费随访");
        } else {
            if (followChatTrigger.openDays == 0) {
                titleText.setText("患者进组时，患者获得" + followChatTrigger.openTotal + "条免费随访");
            } else {
                titleText.setText("患者进组时，患者获得" + followChatTrigger.openDays + "天内" + followChatTrigger.openTotal + "条免费随访");
            }
        }
    }

    /**
     * Highlights day tab index (1 to 6), stores its day count in openDays and rewrites the hint. A
     * second tap on the highlighted tab clears the day limit instead.
     */
    private void selectOpenDays(int index) {
        // Tapping the selected tab again clears the day limit, as long as a count limit remains
        if (selectedDaysIndex != -1 && index == selectedDaysIndex && followChatTrigger.openTotal != 0) {
            followChatTrigger.openDays = 0;
            openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
            openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
            // With no day tab highlighted, the next tap on any day tab counts as a fresh pick.
            selectedDaysIndex = -1;
            refreshOpenHint();
            return;
        }
        // Recorded before the switch, as in selectOpenTotal; an index outside 1 to 6 changes no
        // tab or stored value.
        selectedDaysIndex = index;
        switch (index) {
            case 1:
                openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                // Day tabs store 1, 2, 3, 7, 14 and 30 for positions 1 to 6; the reverse table in
                // refreshStatusViews has to list the same values.
                followChatTrigger.openDays = 1;
                break;

            case 2:
                openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                followChatTrigger.openDays = 2;
                openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));

                break;
            case 3:
                openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                followChatTrigger.openDays = 3;
                openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));

                break;
            case 4:
                openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                followChatTrigger.openDays = 7;

                break;
            case 5:
                openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));

                followChatTrigger.openDays = 14;
                break;
            case 6:
                openDaysTab1.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab2.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab3.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab4.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab5.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_grayfollowup);
                openDaysTab6.setBackgroundResource(PatientResources.DrawableRes2.ngr_patient_corner_bg_babyredfollowup);
                followChatTrigger.openDays = 30;
                openDaysTab1.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab2.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab3.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab4.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab5.setTextColor(getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
                openDaysTab6.setTextColor(getResources().getColor(PatientResources.Color2.FBBA49));
                break;
        }
        // Runs after every pick so the hint shows the new day value at once; the clearing branch
        // calls it before it returns.
        refreshOpenHint();
    }
}
