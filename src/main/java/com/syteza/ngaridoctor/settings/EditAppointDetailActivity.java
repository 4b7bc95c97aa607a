/*
 * Lets a doctor edit the settings of a scheduled phone consultation service, all held in one
 * ConsultSet passed in through the intent. The settings are an on/off switch, a reminder switch,
 * an assessment-form switch with its list of forms, a price, and seven start/end time slots. The
 * price is saved to the server at once, with an RxJava request fired from a small toolbar that
 * appears above the soft keyboard. Every other change only mutates consultSet in memory and is
 * sent with SaveConsultSetRequest when the user leaves the screen, after which the activity
 * finishes. The assessment list can also be replaced by a list posted on EventBus. consultSet must
 * be filled by resloveIntent before the body of onCreate reads it.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonMapUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetRequest;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.data.AppointListAdapter;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.AssessHisSimpleBean;
import eh.entity.bus.ConsultSet;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/settings/editappoint")
public class EditAppointDetailActivity extends SysFragmentActivity {
    private ToggleButton telConsultationToggle, adviceOnlineToggle, telPrecallToggle;
    private LinearLayoutManager layoutManager;
    private RecyclerView timeRecyclerView = null;
    /**
     * Holds seven "start~end" strings mirroring consultSet's slots 1 to 7. rebuildTimeList refills
     * this list in place rather than replacing it, because appointAdapter was constructed with
     * this list object.
     */
    private List<String> timeSlots;
    private ConsultSet consultSet;
    private AppointListAdapter appointAdapter;
    private TextView telPrecallHint, introduceHint;
    private LinearLayout detailLayout, yuJianLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerViewAdapter yuJianAdapter;
    private EditText priceEdit;
    private TextView yuJianText;
    /**
     * Created lazily the first time the keyboard is seen open, then reused for each later opening.
     */
    private PopupWindow toolbarPopup;
    /**
     * Last price known to be in effect: the initial value, or the value after a successful save.
     * The toolbar's Cancel button puts it back into the field.
     */
    private int lastPrice;
    private ScrollView scrollView;

    /**
     * consultSet travels as the serializable extra "consultSet", which resloveIntent reads back.
     */
    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditAppointDetailActivity.class);
        intent.putExtra("consultSet", consultSet);
        context.startActivity(intent);
    }

    /**
     * Shared with yuJianAdapter and mutated in place by the delete button and by
     * onEventMainThread.
     */
    private List<AssessHisSimpleBean> assessList = new ArrayList<>();
    /**
     * Becomes true only after a successful price save, so that confirmExit copies the field value
     * back into consultSet before submitting.
     */
    private boolean priceChanged = false;//保存价格标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the page layout and the container for the top bar fragment to the base activity.
        super.onCreate(savedInstanceState, SettingsResIds.ResLayout.ngr_settings_activity_appointdetail, SettingsResIds.ResId.topbar_fragment, -1);
        timeSlots = new ArrayList<>();
        // Must run before initTimeList, which hands this list to the adapter. It reads consultSet,
        // so consultSet must already be set.
        rebuildTimeList();

        priceEdit = (EditText) findViewById(SettingsResIds.ResId.price);
        telConsultationToggle = (ToggleButton) findViewById(SettingsResIds.ResId.tel_consultation);
        adviceOnlineToggle = (ToggleButton) findViewById(SettingsResIds.ResId.adviceonline2);
        yuJianText = (TextView) findViewById(SettingsResIds.ResId.tvYujian);
        yuJianLayout = (LinearLayout) findViewById(SettingsResIds.ResId.llYujian);
        scrollView = (ScrollView) findViewById(SettingsResIds.ResId.scrollview);
        telPrecallToggle = (ToggleButton) findViewById(SettingsResIds.ResId.tel_precall);
        detailLayout = (LinearLayout) findViewById(SettingsResIds.ResId.layout_detail);

        recyclerView = (RecyclerView) findViewById(SettingsResIds.ResId.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));


        // Only stored assessment JSON that is not empty adds a bottom margin to the list, parses
        // the entries and switches the label to its reselect text.
        if (!TextUtils.isEmpty(consultSet.appointConsultAssessMessage)) {

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, 0, 0, DensityUtils.dp2px(10.0F));
            recyclerView.setLayoutParams(ll);

            // Replaces assessList before refreshAssessList builds the adapter, so the adapter is
            // created over the parsed list.
            assessList = JsonParse.getInstance().parseList(consultSet.appointConsultAssessMessage, AssessHisSimpleBean.class);
            yuJianText.setText("重新选择");
            refreshAssessList();

        }
        if (consultSet.getAppointConsultPrice() != null) {
            // intValue drops the fraction, so a stored price of 99.5 is shown as 99.
            priceEdit.setText(String.valueOf(consultSet.getAppointConsultPrice().intValue()));
        }

        introduceHint = (TextView) findViewById(SettingsResIds.ResId.introduce_hint);
        introduceHint.setText(consultSet.appointConsultDesc);
        telPrecallHint = (TextView) findViewById(SettingsResIds.ResId.tel_precall_hint);

        refreshTelPrecall();
        // Clicks on these four ids are routed to onClick below.
        setClickableItems(new int[]{SettingsResIds.ResId.tel_consultation, SettingsResIds.ResId.tel_precall, SettingsResIds.ResId.llYujian, SettingsResIds.ResId.adviceonline2});

        initTimeList(timeSlots);
        refreshSwitches();
        priceEdit.setEnabled(consultSet.canModifyAppointConsultPrice);
        // A price that cannot be changed shows the notice view. An editable price gets the
        // keyboard toolbar and a starting lastPrice, where an empty field counts as 0.
        if (!consultSet.canModifyAppointConsultPrice) {
            findViewById(SettingsResIds.ResId.tvCant).setVisibility(View.VISIBLE);
        } else {
            watchKeyboard();
            lastPrice = Integer.parseInt(StringUtils.isEmpty(priceEdit.getText().toString()) ? "0" : priceEdit.getText().toString());
        }

        // Removes focus and hides the keyboard so a locked price cannot be typed into.
        if (!consultSet.canModifyAppointConsultPrice) {
            priceEdit.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
        }
        // Strips one leading zero per pass. setText triggers afterTextChanged again, so "007"
        // becomes "07" and then "7". A lone "0" is kept because the length must exceed 1, and the
        // cursor is moved back to the end.
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!StringUtils.isEmpty(str)&&str.length()>1&&str.charAt(0)=='0'){
                    priceEdit.setText(str.substring(1,str.length()));
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
            }
        });
        // Registers for onEventMainThread. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        //全局修改显示的标题
        TabUtils.replaceText(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), new String[]{"电话咨询"}, new String[]{Config.busCustomName.appointConsultName});
    }

    /**
     * The listener runs on every layout pass of the window and compares the bottom of the visible
     * frame with the screen height. For example, with a 1920 px screen the threshold is 384. A
     * keyboard that moves the visible bottom to 1100 gives a difference of 820, which counts as
     * open.
     */
    private void watchKeyboard() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                EditAppointDetailActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = DensityUtils.getScreenHeight();
                //获取高度之差的绝对值
                int dif = Math.abs(screenHeight - r.bottom);
                //键盘与屏幕的高度差超过五分之一，就认为键盘是弹出的
                if (dif > screenHeight / 5) {//软键盘弹出了
                    // Fills an empty field with "0" so that Confirm always has a number to parse.
                    if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                        priceEdit.setText("0");
                        priceEdit.setSelection(1);
                    }
                    if (toolbarPopup == null) {
                        View contentView = getLayoutInflater().inflate(SettingsResIds.ResLayout.ngr_settings_popwindow_toolbar, null);
                        TextView tvCancel = (TextView) contentView.findViewById(SettingsResIds.ResId.tvCancel);
                        TextView tvConfirm = (TextView) contentView.findViewById(SettingsResIds.ResId.tvConfirm);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Restores the last saved price, then closes the toolbar and the
                                // keyboard without saving.
                                priceEdit.setText(""+lastPrice);
                                toolbarPopup.dismiss();
                                hideSoftKeyBoard();
                            }
                        });
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                savePrice();
                            }
                        });
                        // The toolbar is 40 dp tall and is not focusable, so the EditText keeps
                        // the input. INPUT_METHOD_NEEDED lets the toolbar be placed relative to
                        // the open keyboard.
                        toolbarPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40.0F), true);
                        toolbarPopup.setTouchable(true);
                        toolbarPopup.setOutsideTouchable(false);
                        toolbarPopup.setFocusable(false);
                        toolbarPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

                    }
                    toolbarPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);

                } else {//软键盘被隐藏啦
                    // Closes the toolbar once the keyboard is hidden.
                    if (toolbarPopup != null && toolbarPopup.isShowing()) toolbarPopup.dismiss();

                }
            }
        });
    }

    /**
     * Keeps two copies of the old price. The primitive copy, where null becomes 0, restores the
     * text; the boxed copy restores the exact previous value, null included, if the request fails.
     * revenueSubBusType is set to 1 as in submitAppoint.
     */
    private void savePrice() {
        final double oldPrice = consultSet.getAppointConsultPrice() == null ? 0 : consultSet.getAppointConsultPrice();
        final Double savedPrice = consultSet.getAppointConsultPrice();
        consultSet.revenueSubBusType = 1;
        consultSet.setAppointConsultPrice(StringUtils.isEmpty(priceEdit.getText().toString()) ? 0 : Double.parseDouble(priceEdit.getText().toString()));

        LoadingDialog.show(getActivity());
        // The request is bound to the activity lifecycle until DESTROY.
        HttpClient.getInstance().create(ConsultSetApi.class).saveConsultSet(consultSet)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // On failure, rolls consultSet and the field back to the old price and
                        // reopens the keyboard after 100 ms so the user can try again.
                        consultSet.setAppointConsultPrice(savedPrice);
                        priceEdit.setText(""+(int)oldPrice);
                        showSoftKeyBoard(priceEdit, 100L);
                        // Only errors of type ResponeThrowable show their message to the user.
                        // Other errors fail without a message.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ToastHolder.ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        LoadingDialog.dismiss();
                        // On success, records the saved value as the new Cancel target and sets
                        // priceChanged so that leaving the screen keeps it.
                        lastPrice = Integer.parseInt(StringUtils.isEmpty(priceEdit.getText().toString())?"0":priceEdit.getText().toString());
                        priceEdit.clearFocus();
                        priceChanged = true;
                        toolbarPopup.dismiss();
                        hideSoftKeyBoard();
                    }
                });
    }

    /**
     * The first call creates the adapter over assessList and attaches it. Later calls only notify
     * it, which relies on assessList being mutated in place.
     */
    private void refreshAssessList() {
        if (null != yuJianAdapter) yuJianAdapter.notifyDataSetChanged();
        else {
            yuJianAdapter = new BaseRecyclerViewAdapter(assessList, SettingsResIds.ResLayout.ngr_settings_yujian) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, Object data) {
                    return bindAssess(holder, position, (AssessHisSimpleBean) data);
                }

                public ArrayList<Integer> bindAssess(VH holder, final int position, AssessHisSimpleBean data) {
                    ((TextView)holder.getView(SettingsResIds.ResId.tvName)).setText(data.assessName);
                    ((TextView)holder.getView(SettingsResIds.ResId.ivDel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position was captured when the row was bound. Removing the item and
                            // then refreshing rebinds every row with its new index.
                            assessList.remove(position);
                            refreshAssessList();
                            // An emptied list clears the stored JSON and resets the label.
                            // Otherwise the remaining entries are serialized back into consultSet.
                            if(!CollectionUtils.isNotEmpty(assessList)){
                                clearAssess();
                            }else{
                                consultSet.appointConsultAssessMessage = JsonParse.getInstance().getJsonFromObject(assessList);
                            }
                        }
                    });
                    return null;
                }
            };
            yuJianAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data) {
                    handleAssessClick(view, position, (AssessHisSimpleBean) data);
                }

                public void handleAssessClick(View view, int position, final AssessHisSimpleBean data) {
                    // Opens the form's publishAddress in a web view, using the form name as the
                    // title.
                    WebViewActivity.start(EditAppointDetailActivity.this, data.publishAddress, data.assessName);
                }
            });

            recyclerView.setAdapter(yuJianAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls back to the top each time the screen resumes.
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * EventBus calls this on the main thread for any posted List of AssessHisSimpleBean. A list
     * that is not empty replaces the selection and its JSON. An empty or null list clears both.
     */
    public void onEventMainThread(List<AssessHisSimpleBean> assessLists){
        if(CollectionUtils.isNotEmpty(assessLists)){
            yuJianText.setText("重新选择");
            assessList.clear();
            assessList.addAll(assessLists);
            consultSet.appointConsultAssessMessage = JsonParse.getInstance().getJsonFromObject(assessList);
            refreshAssessList();
        }else{
            assessList.clear();
            refreshAssessList();
            clearAssess();
        }
    }

    /**
     * Clears the stored assessment JSON and puts the label back to its select text.
     */
    private void clearAssess() {
        consultSet.appointConsultAssessMessage = "";
        yuJianText.setText("请选择");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == SettingsResIds.ResId.tel_consultation) {
            // When platformMode is "2" and the service is not on file, the dialog appears and the
            // switch is left untouched in either direction.
            if (Config.busCustomName.platformMode.equals("2") && !consultSet.appointConsultHasFiling) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setMessage("抱歉，您未在监管平台备案，\n暂时无法使用。");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }

            // Turning the service off is always allowed. Turning it on requires
            // canModifyOnLineConsultStatus and also switches the reminder on.
            if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 1) {
                consultSet.setAppointStatus(0);
            } else {
                if (!consultSet.canModifyOnLineConsultStatus) {
                    CustomDialog.showConfirm(this, "您没有相关权限，请咨询客服 400-000-0000", null);
                    return;
                }
                consultSet.remindInTen = true;
                consultSet.setAppointStatus(1);
            }
            refreshSwitches();
            refreshTelPrecall();
        } else if (view.getId() == SettingsResIds.ResId.tel_precall) {
            // Flips the reminder flag. Only the UI changes here; the value is saved with the rest
            // of consultSet on exit.
            consultSet.remindInTen = !consultSet.remindInTen;
            refreshTelPrecall();
        } else if (view.getId() == SettingsResIds.ResId.adviceonline2) {
            // Any value other than 1 becomes 1, and 1 becomes 0.
            consultSet.appointConsultAssessStatus = consultSet.appointConsultAssessStatus == 1 ? 0 : 1;
            refreshSwitches();
        } else if (view.getId() == SettingsResIds.ResId.llYujian) {
            // Passes the current selection when there is one, so the picker screen can show it as
            // checked.
            if(CollectionUtils.isNotEmpty(assessList)){
                YuJianListActivity.launchWithChecked(this, "电话咨询",assessList);
            }else{
                YuJianListActivity.launch(this,"电话咨询");
            }
        }
    }

    /**
     * Redraws both switches from consultSet. The assessment block is shown only when appointStatus
     * is not null and appointConsultAssessStatus is 1.
     */
    private void refreshSwitches() {
        if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus().intValue() == 1) {
            detailLayout.setVisibility(View.VISIBLE);
            telConsultationToggle.setChecked(true);
            telConsultationToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            telConsultationToggle.setChecked(false);
            telConsultationToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);
        }
        //按钮初始化
        if (consultSet.getAppointStatus() != null && consultSet.appointConsultAssessStatus == 1) {
            yuJianLayout.setVisibility(View.VISIBLE);
            adviceOnlineToggle.setChecked(true);
            adviceOnlineToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);
        } else {
            yuJianLayout.setVisibility(View.GONE);
            adviceOnlineToggle.setChecked(false);
            adviceOnlineToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);
        }
    }

    /**
     * Sets the reminder toggle's checked state and background from remindInTen.
     */
    private void refreshTelPrecall() {
        if (consultSet.remindInTen) {
            telPrecallHint.setText(SettingsResIds.ResString.ngr_settings_gp_accept_tel_precall_hint);
            telPrecallToggle.setChecked(true);
            telPrecallToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);
        } else {
            telPrecallHint.setText(SettingsResIds.ResString.ngr_settings_gp_accept_tel_precall_hint);
            telPrecallToggle.setChecked(false);
            telPrecallToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);
        }
    }

    /**
     * Back does not finish the screen directly. It goes through confirmExit, and the submit
     * callbacks finish the activity.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void handle(View view, Object result) {
        // Only the top bar's left button leads to the exit path.
        if (view != null && view.getId() == SettingsResIds.ResId.left) {
            confirmExit();
        }
    }

    /**
     * Applies a saved price, then blocks leaving while the service is on and all seven start times
     * are null. For example, with status 1 and only startTime3 set, the check passes and the
     * settings are submitted.
     */
    private void confirmExit() {
        if (priceChanged) {
            consultSet.setAppointConsultPrice(StringUtils.isEmpty(priceEdit.getText().toString()) ? 0 : Double.parseDouble(priceEdit.getText().toString()));
        }
        if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 1 && consultSet.getStartTime1() == null && consultSet.getStartTime2() == null && consultSet.getStartTime3() == null && consultSet.getStartTime4() == null && consultSet.getStartTime5() == null && consultSet.getStartTime6() == null && consultSet.getStartTime7() == null) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setMessage(SettingsResIds.ResString.ngr_settings_select_atleast_one_day);
            builder.setCancelable(false).setPositiveButton(SettingsResIds.ResString.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }
        submitAppoint();
    }

    /**
     * Tapping a row opens two time pickers one after the other, first for the start and then for
     * the end. A long press offers to clear the slot.
     */
    private void initTimeList(List<String> timeSlots) {
        timeRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new FullyLinearLayoutManager(this);
        timeRecyclerView.setLayoutManager(layoutManager);
        timeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        timeRecyclerView.setHasFixedSize(true);
        timeRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, getResources().getColor(SettingsResIds.ResColor.horizontalDivider)));
        appointAdapter = new AppointListAdapter<>(timeSlots, SettingsResIds.ResLayout.ngr_settings_item_appoint_setting);
        timeRecyclerView.setAdapter(appointAdapter);
        appointAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, Object data) {
                handleTimeClick(view, position, (String) data);
            }

            public void handleTimeClick(View view, final int position, String time) {
                // Collects the start time from the first picker and the end time from the second.
                final String[] set = new String[]{null, null};
                final String[] setnow;
                // An unset slot reads "null~null" because rebuildTimeList concatenates null times,
                // so the picker starts at 00:00 instead.
                if (StringUtils.isEmpty(time) || time.equals("null~null"))
                    setnow = new String[]{"00:00", "00:00"};
                else {
                    setnow = time.split("~");
                }
                new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        set[0] = formatTime(date);
                        new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {//选中事件回调
                                set[1] = formatTime(date);
                                // Compares the times as HHmm integers, so "09:30" becomes 930 and
                                // "08:15" becomes 815, and 930 > 815 is rejected. Equal start and
                                // end times pass.
                                if (Integer.parseInt(set[0].replace(":", "")) > Integer.parseInt(set[1].replace(":", ""))) {
                                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(EditAppointDetailActivity.this);
                                    builder.setMessage(SettingsResIds.ResString.ngr_settings_timepickset_failed);
                                    builder.setCancelable(false).setPositiveButton(SettingsResIds.ResString.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                    return;
                                }
                                // Runs only once both times have been chosen and accepted.
                                saveTimeSlot(set, position);
                            }
                        }).setTitleText("设置结束时间").setType(new boolean[]{false, false, false, true, true, false}).setDate(parseTime(set[0])).build().show();
                    }
                }).setTitleText("设置开始时间").setType(new boolean[]{false, false, false, true, true, false}).setDate(parseTime(setnow[0])).build().show();
            }
        });
        appointAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, final int position, Object data) {
                handleTimeLongClick(view, position, (String) data);
            }

            public void handleTimeLongClick(View view, final int position, String time) {
                // Reads the slot from timeSlots by position and ignores a long press on a slot
                // that is already empty.
                String set = EditAppointDetailActivity.this.timeSlots.get(position);
                if (set != null && set.equals("null~null")) {
                    return;//不处理
                }
                // Two nulls make saveTimeSlot clear both the start and the end of the slot.
                final String[] clearedSlot = new String[]{null, null};
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(EditAppointDetailActivity.this);
                builder.setMessage(SettingsResIds.ResString.ngr_settings_adviceappointment_cancel_hint);
                builder.setPositiveButton(SettingsResIds.ResString.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTimeSlot(clearedSlot, position);
                    }
                });
                builder.setNegativeButton(SettingsResIds.ResString.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Formats as 24-hour "HH:mm", the text form used in timeSlots and by the pickers.
     */
    private String formatTime(Date time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(time);
    }

    /**
     * Parses "HH:mm" into a Calendar used only to set the picker's starting hour and minute.
     */
    public Calendar parseTime(String timeText) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date time = null;
        try {
            time = dateFormat.parse(timeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar;
    }

    /**
     * Index 0 to 6 maps to slot 1 to 7, and saveTimeSlot and the adapter positions rely on this
     * order.
     */
    private void rebuildTimeList() {
        timeSlots.clear();
        timeSlots.add(consultSet.getStartTime1() + "~" + consultSet.getEndTime1());
        timeSlots.add(consultSet.getStartTime2() + "~" + consultSet.getEndTime2());
        timeSlots.add(consultSet.getStartTime3() + "~" + consultSet.getEndTime3());
        timeSlots.add(consultSet.getStartTime4() + "~" + consultSet.getEndTime4());
        timeSlots.add(consultSet.getStartTime5() + "~" + consultSet.getEndTime5());
        timeSlots.add(consultSet.getStartTime6() + "~" + consultSet.getEndTime6());
        timeSlots.add(consultSet.getStartTime7() + "~" + consultSet.getEndTime7());
    }

    /**
     * If either end is empty, both times of the slot are cleared. Otherwise both are parsed into
     * java.sql.Time. A position outside 0 to 6 changes nothing, but the list is still rebuilt.
     */
    private void saveTimeSlot(String[] startAndEnd, int position) {
        if (StringUtils.isEmpty(startAndEnd[0]) || StringUtils.isEmpty(startAndEnd[1])) {
            switch (position) {
                case 0:
                    consultSet.setStartTime1(null);
                    consultSet.setEndTime1(null);
                    break;
                case 1:
                    consultSet.setStartTime2(null);
                    consultSet.setEndTime2(null);
                    break;
                case 2:
                    consultSet.setStartTime3(null);
                    consultSet.setEndTime3(null);
                    break;
                case 3:
                    consultSet.setStartTime4(null);
                    consultSet.setEndTime4(null);
                    break;
                case 4:
                    consultSet.setStartTime5(null);
                    consultSet.setEndTime5(null);
                    break;
                case 5:
                    consultSet.setStartTime6(null);
                    consultSet.setEndTime6(null);
                    break;
                case 6:
                    consultSet.setStartTime7(null);
                    consultSet.setEndTime7(null);
                    break;
                default:
            }
            rebuildTimeList();
            appointAdapter.notifyDataSetChanged();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Time startTime = null;
            Time endTime = null;
            try {
                // Builds each Time from the milliseconds of the parsed "HH:mm" value.
                startTime = new Time(dateFormat.parse(startAndEnd[0]).getTime());
                endTime = new Time(dateFormat.parse(startAndEnd[1]).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            switch (position) {
                case 0:
                    consultSet.setStartTime1(startTime);
                    consultSet.setEndTime1(endTime);
                    break;
                case 1:
                    consultSet.setStartTime2(startTime);
                    consultSet.setEndTime2(endTime);
                    break;
                case 2:
                    consultSet.setStartTime3(startTime);
                    consultSet.setEndTime3(endTime);
                    break;
                case 3:
                    consultSet.setStartTime4(startTime);
                    consultSet.setEndTime4(endTime);
                    break;
                case 4:
                    consultSet.setStartTime5(startTime);
                    consultSet.setEndTime5(endTime);
                    break;
                case 5:
                    consultSet.setStartTime6(startTime);
                    consultSet.setEndTime6(endTime);
                    break;
                case 6:
                    consultSet.setStartTime7(startTime);
                    consultSet.setEndTime7(endTime);
                    break;
                default:
            }
            rebuildTimeList();
            appointAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the raw response text for a code of 200 or 609. Code 609 shows the server's msg
     * field, and any other code shows a generic failure. The activity finishes in every case.
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> s) {
            if (s.result.indexOf("\"code\":200") != -1) {
                rebuildTimeList();
                appointAdapter.notifyDataSetChanged();
            } else if (s.result.indexOf("\"code\":609") != -1) {
                ToastHolder.ToastUtil.show(JsonMapUtils.toMap(s.result).get("msg").toString(), Config.shortDelay);
            } else {
                ToastHolder.ToastUtil.show((getText(SettingsResIds.ResString.ngr_settings_setappointment_time_failed)), Config.shortDelay);
            }
            EditAppointDetailActivity.this.finish();
        }

    };

    /**
     * A failed request shows a toast and also closes the screen, so unsaved edits are dropped.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int failType, String msg) {
            ToastHolder.ToastUtil.show((getText(SettingsResIds.ResString.ngr_settings_commit_fail)), Config.shortDelay);
            EditAppointDetailActivity.this.finish();
        }
    };

    /**
     * Sends the whole consultSet, including switches, reminder, assessments and time slots,
     * through the callback-based request.
     */
    private void submitAppoint() {
        consultSet.revenueSubBusType = 1;
        SaveConsultSetRequest request = new SaveConsultSetRequest(this, consultSet);
        request.setSuccessListener(successCallback);
        request.setFailCallback(failCallback);
        request.send();
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Reads the object that start placed under "consultSet".
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }


    @Override
    public Object getInstanceParam(Object intent) {
        Object param = null;
        if (intent.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(SettingsResIds.ResLayout.fragment_bar_top_1);
            topbarParam.setLeftId(SettingsResIds.ResDrawable.ngr_entrysource_back_white);
            topbarParam.setText(getText(SettingsResIds.ResString.ngr_settings_gp_accept_tel_consultation_title).toString());
            param = topbarParam;
        }
        return param;
    }
}
