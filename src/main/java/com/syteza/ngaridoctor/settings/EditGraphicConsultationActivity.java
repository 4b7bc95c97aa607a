/*
 * Screen for editing a doctor's picture-and-text consultation settings, held in one ConsultSet
 * object taken from the launching Intent. Toggles and the assessment list change that object in
 * place. The price and consult-count fields are confirmed through a small toolbar popup that
 * appears whenever the soft keyboard is detected. A price is checked by the server, and the count
 * and its limit switch are saved at once. Pressing back, or the top bar's left button, sends the
 * whole ConsultSet through SaveConsultSetRequest, and the activity finishes in either callback.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.SuccessCallback;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonMapUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetRequest;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.fragment.TopbarFragment.TopbarParam;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.AssessHisSimpleBean;
import eh.entity.bus.ConsultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图文咨询设置
 */
@Route(path = "/settings/editgraphic")
public class EditGraphicConsultationActivity extends SysFragmentActivity {
    /**
     * Set by resloveIntent from the "consultSet" extra and read throughout onCreate without a null
     * check, so the extra must be present. Every toggle and commit writes into this one instance,
     * and submitConsultSet sends it as a whole.
     */
    private ConsultSet consultSet;
    private EditText priceEdit;
    private ToggleButton onlineToggle;
    private ToggleButton assessToggle, consultNumToggle;
    private TextView introduceHint;
    private RelativeLayout consultNumLayout;
    private LinearLayout priceLayout;
    private EditText consultNumEdit;
    private LinearLayout assessLayout;
    private TextView assessText, noLimitText, textContentText;
    private RelativeLayout assessRootLayout;
    private RecyclerView assessRecyclerView;
    private BaseRecyclerViewAdapter assessAdapter;
    private ScrollView scrollView;
    /**
     * Which field the user last touched: 1 is the price, 2 is the consult count, and 0 means
     * neither yet. It decides which commit the toolbar's confirm button runs, and whether an empty
     * price is filled with "0".
     */
    private int focusedInput;
    /**
     * Cleared at the start of every layout pass. It is set true when the keyboard is judged hidden
     * or when a toolbar button is clicked. The count field scrolls the page to the bottom on touch
     * only while it is true.
     */
    private boolean keyboardShown;
    /**
     * Built lazily the first time the keyboard is detected, then reused for every later show and
     * dismiss.
     */
    private PopupWindow toolbarPopup;
    private int priceBackup;//备份，取消时恢复
    private String consultNumBackup;//备份，取消时恢复
    /**
     * Captured once in onCreate and not updated after later successful saves. A failed count
     * commit restores the field from it when it is non-zero.
     */
    private double originalConsultNum;

    /**
     * Packs the settings under the "consultSet" key, the same key resloveIntent reads back.
     */
    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditGraphicConsultationActivity.class);
        intent.putExtra("consultSet", consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_graphic_consultation, R.id.topbar_fragment, -1);
        priceEdit = (EditText) findViewById(R.id.price);
        onlineToggle = (ToggleButton) findViewById(R.id.adviceonline);
        assessToggle = (ToggleButton) findViewById(R.id.adviceonline2);
        consultNumToggle = (ToggleButton) findViewById(R.id.consultNum);
        priceLayout = (LinearLayout) findViewById(R.id.layout_price);
        introduceHint = (TextView) findViewById(R.id.introduce_hint);
        consultNumLayout = (RelativeLayout) findViewById(R.id.rl_cunsult_num);
        consultNumEdit = (EditText) findViewById(R.id.et_consult_num);
        noLimitText = (TextView) findViewById(R.id.tv_nolimit);
        textContentText = (TextView) findViewById(R.id.tv_textcontent);
        assessText = (TextView) findViewById(R.id.tvYujian);
        assessLayout = (LinearLayout) findViewById(R.id.llYujian);
        assessRootLayout = (RelativeLayout) findViewById(R.id.llYu);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        LinearLayout viewTipLayout = (LinearLayout) findViewById(R.id.textview_tip);

        // The price is shown truncated to a whole number, so a stored 12.5 appears as "12".
        introduceHint.setText(consultSet.onLineConsultDesc);
        if (consultSet.getOnLineConsultPrice() != null) {
            priceEdit.setText(String.valueOf(consultSet.getOnLineConsultPrice().intValue()));
        }
        // The tip row is controlled only in this app variant: it is shown when the price cannot be
        // modified and hidden when it can.
        if (AppKey.isZlys()) {
            if (consultSet.canModifyOnLineConsultPrice) {
                viewTipLayout.setVisibility(View.GONE);
            } else {
                viewTipLayout.setVisibility(View.VISIBLE);
            }
        }

        // The assessment section is hidden whenever GroupManageActivity is reported open.
        if (ActivityNavigator.isOpen("GroupManageActivity")) {
            assessRootLayout.setVisibility(View.GONE);
        }
        assessRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        assessRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // An existing assessment JSON replaces assessList before refreshAssessAdapter first builds
        // the adapter. That order matters because the adapter keeps the list reference it is
        // given. The recycler view also gets a 10dp bottom margin.
        if (!TextUtils.isEmpty(consultSet.onLineConsultAssessMessage)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(10.0F));
            assessRecyclerView.setLayoutParams(layoutParams);
            assessList = JsonParse.getInstance().parseList(consultSet.onLineConsultAssessMessage, AssessHisSimpleBean.class);
            assessText.setText("重新选择");
            refreshAssessAdapter();
        }

        // originalConsultNum is copied after the toggles are drawn and before any user edit.
        refreshToggleViews();
        originalConsultNum = consultSet.onLineConsultNum;
        // These are the four ids that onClick handles.
        setClickableItems(new int[]{R.id.adviceonline, R.id.adviceonline2, R.id.llYujian, R.id.consultNum});
        // The price field is editable only with canModifyOnLineConsultPrice, while the count field
        // is always editable.
        priceEdit.setEnabled(consultSet.canModifyOnLineConsultPrice);
        consultNumEdit.setEnabled(true);
        // A count of zero, or a limit switch that is off, leaves the field blank rather than
        // showing "0".
        if (consultSet.onLineConsultNumButton && consultSet.onLineConsultNum != 0) {
            consultNumEdit.setText(consultSet.onLineConsultNum + "");
        }
        // Both branches start keyboard observation. Only the non-modifiable case also reveals the
        // tvCant view.
        if (!consultSet.canModifyOnLineConsultPrice) {
            findViewById(R.id.tvCant).setVisibility(View.VISIBLE);
            observeKeyboard();
        } else {
            observeKeyboard();
        }
        // Both touch listeners return false, so the EditText still handles the touch normally
        // (focus, cursor). They only record which field is active.
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                focusedInput = 1;
                return false;
            }
        });
        consultNumEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                focusedInput = 2;
                // While the keyboard is judged hidden, the page scrolls to its end so the count
                // field stays visible once the keyboard opens.
                if (keyboardShown) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                return false;
            }
        });
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Strips one leading zero per call. setText re-enters this watcher, so "007" becomes
            // "07" and then "7", stopping at length 1. This also removes the "0" inserted by
            // observeKeyboard once a digit follows it. The cursor is moved to the end after each
            // strip.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!StringUtils.isEmpty(text) && text.length() > 1 && focusedInput == 1) {
                    char firstNum = text.charAt(0);
                    if (firstNum == '0') {
                        priceEdit.setText(text.substring(1, text.length()));
                        priceEdit.setSelection(priceEdit.getText().toString().length());
                    }
                }
            }
        });
        consultNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Same leading-zero stripping as the price field, but without the focus check, so
            // programmatic text is stripped too.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!StringUtils.isEmpty(text) && text.length() > 1) {
                    char firstNum = text.charAt(0);
                    if (firstNum == '0') {
                        consultNumEdit.setText(text.substring(1, text.length()));
                        consultNumEdit.setSelection(consultNumEdit.getText().toString().length());
                    }
                }
            }
        });
        // Registration lets onEventMainThread receive the chosen assessment list, and onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Walks the content view tree and replaces the default service name with the configured
        // custom name.
        TabUtils.replaceText(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), new String[]{"图文咨询"}, new String[]{Config.busCustomName.onlineConsultName});
    }

    /**
     * Registers a listener on the decor view that runs on every global layout pass. Each pass
     * compares the visible frame's bottom with the screen height. For example, with a screen
     * height of 2000 the threshold is 400, so a visible bottom at 1200 (difference 800) counts as
     * the keyboard being open. It then shows the toolbar, and otherwise dismisses it.
     */
    private void observeKeyboard() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                keyboardShown = false;
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = DensityUtils.getScreenHeight();
                int heightDiffernce = screenHeight - r.bottom;
                //可见区域与屏幕高度相差超过1/5时视为键盘弹出，显示工具栏
                if (Math.abs(heightDiffernce) > screenHeight / 5) {
                    // An empty price gets "0" with the cursor after it, so the field is never
                    // empty while being edited.
                    if (focusedInput == 1 && TextUtils.isEmpty(priceEdit.getText().toString())) {
                        priceEdit.setText("0");
                        priceEdit.setSelection(1);
                    }
                    // The backups are taken when the keyboard appears, before the toolbar shows.
                    // Cancel writes these values back into both fields.
                    if (toolbarPopup == null || !toolbarPopup.isShowing()) {
                        // Backups are skipped while the popup is already showing, so repeated
                        // layout passes during typing do not overwrite them with half-typed
                        // values.
                        String priceText = priceEdit.getText().toString();
                        priceBackup = TextUtils.isEmpty(priceText) ? 0 : Integer.parseInt(priceText);
                        consultNumBackup = consultNumEdit.getText().toString();
                    }
                    // The popup view and its listeners are built once. Later passes reuse
                    // toolbarPopup.
                    if (toolbarPopup == null) {
                        View toolbarView = getLayoutInflater().inflate(R.layout.ngr_settings_popwindow_toolbar, null);
                        TextView tvCancel = (TextView) toolbarView.findViewById(R.id.tvCancel);
                        TextView tvConfirm = (TextView) toolbarView.findViewById(R.id.tvConfirm);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel restores both fields from the backups, closes the toolbar
                                // and hides the keyboard, without contacting the server.
                                keyboardShown = true;
                                priceEdit.setText(priceBackup + "");
                                consultNumEdit.setText(consultNumBackup + "");
                                priceEdit.clearFocus();
                                toolbarPopup.dismiss();
                                hideSoftKeyBoard();
                            }
                        });
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirm only starts a commit. The commit's success callback
                                // dismisses the popup, and on failure the popup stays open and the
                                // keyboard is reopened.
                                keyboardShown = true;
                                priceEdit.clearFocus();
                                if (focusedInput == 1) {
                                    commitPrice();
                                } else if (focusedInput == 2) {
                                    commitConsultNum(true, true);
                                }
                            }
                        });
                        // The popup is 40dp tall and full width. It is made non-focusable after
                        // construction so the edited field keeps input focus, and
                        // INPUT_METHOD_NEEDED keeps it usable alongside the open keyboard.
                        toolbarPopup = new PopupWindow(toolbarView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40.0F), true);
                        toolbarPopup.setTouchable(true);
                        toolbarPopup.setOutsideTouchable(false);
                        toolbarPopup.setFocusable(false);
                        toolbarPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    }
                    toolbarPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
                } else {
                    // When the keyboard is judged closed, the toolbar is removed with it.
                    if (toolbarPopup != null && toolbarPopup.isShowing()) {
                        toolbarPopup.dismiss();
                    }
                    keyboardShown = true;
                }
            }
        });
    }

    /**
     * limitOn is the switch state sent to the server. With fromInput the number comes from the
     * field and must be 1 to 1000000: "0" and "1000001" show a toast and send nothing, while "500"
     * is sent. Otherwise the number already in consultSet is sent unchanged.
     */
    private void commitConsultNum(final boolean limitOn, final boolean fromInput) {
        final String text = consultNumEdit.getText().toString();
        int num;
        if (fromInput) {
            if (StringUtils.isEmpty(text)) {
                ToastHolder.ToastUtil.show("请输入小于1000000的正整数", 2000);
                return;
            }
            num = Integer.parseInt(text);
            if (num == 0 || num > 1000000) {
                ToastHolder.ToastUtil.show("请输入小于1000000的正整数", 2000);
                return;
            }
        } else {
            num = consultSet.onLineConsultNum;
        }
        // The loading dialog is dismissed in both callbacks. The request is bound to the
        // activity's DESTROY event.
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultSetApi.class)
                .updateOnlineConsultNumAndButton(limitOn, num, consultSet.getDoctorId())
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {

                    @Override
                    public void onNext(@NonNull String s) {
                        // Only the field path writes the number back and closes the toolbar. For
                        // the toggle path, onClick has already flipped the switch.
                        if (fromInput) {
                            consultSet.onLineConsultNum = Integer.parseInt(text);
                            consultNumEdit.clearFocus();
                            toolbarPopup.dismiss();
                            hideSoftKeyBoard();
                        }
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // The field goes back to the count the screen opened with.
                        if (originalConsultNum != 0) {
                            consultNumEdit.setText((int) originalConsultNum + "");
                        }
                        if (fromInput) {
                            showSoftKeyBoard(consultNumEdit, 100);
                        } else {
                            // onClick flipped the switch before this request finished, so !limitOn
                            // restores the pre-click state. For example, a switch that was off
                            // sends true; on error it is set back to false and redrawn.
                            consultSet.onLineConsultNumButton = !limitOn;
                            refreshToggleViews();
                        }
                        // Only server-side errors of this type show their message. Other failures
                        // are silent apart from the rollback.
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ToastHolder.ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the previous price, writes the field's value into consultSet (an empty field becomes
     * 0), and asks the server whether it lies in the allowed interval. Success sets priceChanged,
     * so saveAndExit later re-reads the field.
     */
    private void commitPrice() {
        final Double originalPrice = consultSet.getOnLineConsultPrice();
        consultSet.setOnLineConsultPrice(StringUtils.isEmpty(priceEdit.getText().toString()) ? 0 : Double.parseDouble(priceEdit.getText().toString()));
        consultSet.revenueSubBusType = 2;
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultSetApi.class)
                .isInThePriceInterval(consultSet)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {

                    @Override
                    public void onNext(@NonNull String s) {
                        LoadingDialog.dismiss();
                        priceEdit.clearFocus();
                        priceChanged = true;
                        toolbarPopup.dismiss();
                        hideSoftKeyBoard();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // On rejection the stored price and the text field are reset to the price
                        // held before this call, shown as a whole number.
                        consultSet.setOnLineConsultPrice(originalPrice);
                        priceEdit.setText(originalPrice == null ? "" : originalPrice.intValue() + "");
                        showSoftKeyBoard(priceEdit, 100);
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ToastHolder.ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * The list the adapter was built with. Later updates clear, add to or remove from it in place,
     * so the adapter sees them after notifyDataSetChanged.
     */
    private List<AssessHisSimpleBean> assessList = new ArrayList<>();

    /**
     * The first call creates and attaches the adapter, and later calls only notify it of changes.
     */
    private void refreshAssessAdapter() {
        if (assessAdapter != null) {
            assessAdapter.notifyDataSetChanged();
        } else {
            assessAdapter = new BaseRecyclerViewAdapter(assessList, R.layout.ngr_settings_yujian) {
                @Override
                public ArrayList<Integer> bindDataToView(@NonNull VH holder, final int position, Object item) {
                    return bindAssessItem(holder, position, (AssessHisSimpleBean) item);
                }

                // Binds the name and a delete action for the item at the bound position. Removing
                // the last item clears the stored message and label; otherwise the remaining list
                // is serialized back to JSON. It returns null.
                public ArrayList<Integer> bindAssessItem(@NonNull final VH holder, final int position, final AssessHisSimpleBean item) {
                    TextView tvName = (TextView) holder.getView(R.id.tvName);
                    tvName.setText(item.assessName);
                    TextView ivDel = ((TextView) holder.getView(R.id.ivDel));
                    ivDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            assessList.remove(position);
                            refreshAssessAdapter();
                            if (!CollectionUtils.isNotEmpty(assessList)) {
                                resetAssessSelection();
                            } else {
                                consultSet.onLineConsultAssessMessage = JsonParse.getInstance().getJsonFromObject(assessList);
                            }
                        }
                    });
                    return null;
                }
            };
            // Tapping an item opens its publishAddress in WebViewActivity, titled with the item's
            // name.
            assessAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AssessHisSimpleBean>() {

                @Override
                public void onItemClick(View itemView, int postion, AssessHisSimpleBean data) {
                    openAssessDetail(itemView,postion,data);
                }

                public void openAssessDetail(View itemView, int position, AssessHisSimpleBean data) {
                    WebViewActivity.start(EditGraphicConsultationActivity.this,data.publishAddress,data.assessName);
                }

            });
            assessRecyclerView.setAdapter(assessAdapter);
        }
    }

    /**
     * Set only after the server accepts a price in commitPrice. saveAndExit uses it to decide
     * whether to re-read the price field.
     */
    private boolean priceChanged = false;

    /**
     * Receives the list chosen on YuJianListActivity through EventBus on the main thread. A
     * non-empty list replaces assessList's contents and is stored as JSON in consultSet.
     */
    public void onEventMainThread(List<AssessHisSimpleBean> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            assessText.setText("重新选择");
            assessList.clear();
            assessList.addAll(list);
            consultSet.onLineConsultAssessMessage = JsonParse.getInstance().getJsonFromObject(assessList);
            refreshAssessAdapter();
        } else {
            // An empty result clears the stored message, the label and assessList.
            assessList.clear();
            refreshAssessAdapter();
            resetAssessSelection();
        }
    }

    /**
     * Empties the stored assessment JSON and restores the label's default text. assessList itself
     * is left to the caller.
     */
    private void resetAssessSelection() {
        consultSet.onLineConsultAssessMessage = "";
        assessText.setText("请选择");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The online switch is blocked when the platform mode is "2" and the doctor is not filed, or
     * when it is off and the status may not be changed. Otherwise the status flips: 1 becomes 0,
     * and 0 or null becomes 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.adviceonline) {
            if (Config.busCustomName.platformMode.equals("2") && !consultSet.onLineConsultHasFiling) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                builder.setMessage("抱歉，您未在监管平台备案，\n暂时无法使用。");
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

                return;
            }
            if (null != consultSet.getOnLineStatus()
                    && consultSet.getOnLineStatus() == 0
                    && !consultSet.canModifyOnLineConsultStatus) {
                CustomDialog.showConfirm(this, "您没有相关权限，请咨询客服 400-000-0000", null);
                return;
            }
            consultSet.setOnLineStatus(null != consultSet.getOnLineStatus() && consultSet.getOnLineStatus() == 1 ? 0 : 1);
            refreshToggleViews();
        } else if (id == R.id.adviceonline2) {
            // Any value other than 1 flips to 1.
            consultSet.onLineConsultAssessStatus = consultSet.onLineConsultAssessStatus == 1 ? 0 : 1;
            refreshToggleViews();
        } else if (id == R.id.llYujian) {
            // Opens the selection screen, with the current items pre-checked when there are any.
            // The result returns through onEventMainThread.
            if (CollectionUtils.isNotEmpty(assessList)) {
                YuJianListActivity.launchWithChecked(EditGraphicConsultationActivity.this, "图文咨询", assessList);
            } else {
                YuJianListActivity.launch(EditGraphicConsultationActivity.this, "图文咨询");
            }
        } else if (id == R.id.consultNum) {
            // Sends the opposite of the current switch state, then flips it locally without
            // waiting. The request's error path rolls it back.
            if (consultSet.onLineConsultNumButton) {
                commitConsultNum(false, false);
            }else {
                commitConsultNum(true, false);
            }
            consultSet.onLineConsultNumButton = !consultSet.onLineConsultNumButton;
            refreshToggleViews();
        }
    }

    /**
     * Back does not call super. The activity finishes only in successCallback or failCallback
     * after saving.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * The price is copied from the field only after it was accepted by the server. An unconfirmed
     * edit keeps whatever is already in consultSet.
     */
    private void saveAndExit() {
        if (priceChanged) {
            consultSet.setOnLineConsultPrice(StringUtils.isEmpty(priceEdit.getText().toString()) ? 0 : Double.parseDouble(priceEdit.getText().toString()));
        }
        submitConsultSet();
    }

    @Override
    public void handle(View v, Object result) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.left) {
                saveAndExit();
            }
        }
    }

    /**
     * Redraws the three switches from consultSet. The price row is visible in both branches. The
     * count and assessment sections require onLineStatus to be non-null but do not check its
     * value, so they can show while online status is 0.
     */
    private void refreshToggleViews() {
        if (null != consultSet.getOnLineStatus() && consultSet.getOnLineStatus() == 1) {
            priceLayout.setVisibility(View.VISIBLE);
            onlineToggle.setChecked(true);
            onlineToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            onlineToggle.setChecked(false);
            onlineToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }

        if (null != consultSet.getOnLineStatus() && consultSet.onLineConsultNumButton) {//开启
            if (consultSet.onLineConsultNum != 0) {
                consultNumEdit.setText(consultSet.onLineConsultNum + "");
            }
            consultNumLayout.setVisibility(View.VISIBLE);
            textContentText.setVisibility(View.VISIBLE);
            consultNumToggle.setChecked(true);
            noLimitText.setVisibility(View.GONE);
            consultNumToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            consultNumLayout.setVisibility(View.GONE);
            textContentText.setVisibility(View.GONE);
            noLimitText.setVisibility(View.VISIBLE);
            consultNumToggle.setChecked(false);
            consultNumToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }


        if (null != consultSet.getOnLineStatus() && consultSet.onLineConsultAssessStatus == 1) {
            assessLayout.setVisibility(View.VISIBLE);
            assessToggle.setChecked(true);
            assessToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        } else {
            assessLayout.setVisibility(View.GONE);
            assessToggle.setChecked(false);
            assessToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }

    }

    /**
     * Looks for the literal "\"code\":200" in the raw response. When it is absent, a 609 code
     * shows the server's "msg" field and anything else shows a generic failure toast. The activity
     * finishes in every case.
     */
    private SuccessCallback successCallback = new SuccessCallback() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            if (result.indexOf("\"code\":200") == -1) {
                if (result.indexOf("\"code\":609") != -1) {
                    Map<String, Object> map = JsonMapUtils.toMap(result);
                    ToastHolder.ToastUtil.show(map.get("msg").toString(), Config.shortDelay);

                } else {
                    ToastHolder.ToastUtil.show(getText(R.string.ngr_settings_commit_fail), Config.shortDelay);
                }
            }
            finish();
        }
    };

    /**
     * Shows the generic failure toast and finishes, so unsaved changes are dropped.
     */
    private FailCallback failCallback = new FailCallback() {

        @Override
        public void processFail(int errorNo, String msg) {
            ToastHolder.ToastUtil.show(getText(R.string.ngr_settings_commit_fail), Config.shortDelay);
            finish();
        }
    };

    /**
     * A zero count forces the limit switch off before saving, so "limited but no number" is stored
     * as unlimited. revenueSubBusType 2 matches the value set in commitPrice.
     */
    private void submitConsultSet() {
        consultSet.revenueSubBusType = 2;
        if (consultSet.onLineConsultNum == 0) {
            consultSet.onLineConsultNumButton = false;
        }
        SaveConsultSetRequest request = new SaveConsultSetRequest(this, consultSet);
        request.setSuccessListener(successCallback);
        request.setFailCallback(failCallback);
        request.send();
    }

    @Override
    public void resloveIntent(Intent intent) {
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    /**
     * Supplies the top bar's layout, back icon and title when asked for TopbarFragment. Any other
     * class gets null.
     */
    @Override
    public Object getInstanceParam(Object object) {
        TopbarParam topbarParam = null;
        if (object.getClass() == TopbarFragment.class) {
            topbarParam = new TopbarParam();
            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParam.setText(getText(R.string.ngr_settings_gp_accept_gp_consultation_title).toString());
        }
        return topbarParam;
    }
}
