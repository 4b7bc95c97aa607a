/*
 * Shows a list of cancellation reasons, lets the user pick exactly one, optionally type a
 * free-text reason of up to 100 characters, and hands the chosen reason to the hosting activity.
 * The activity must implement CancelHost, which supplies the reason set (through a type code), the
 * action name, the header text and the submit callback. initView wires the confirm and navigation
 * buttons, and onActivityCreated then builds the reason list and the adapter. The item click
 * handler, the adapter's row binding and the confirm button share selectedReason and
 * otherReasonText. Leaving the screen asks for confirmation only when unsent free text would be
 * lost.
 */
package com.syteza.ngaridoctor.publicmodule.canclereason;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.CommonListAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;

/**
 * 取消业务页面
 */
public class CancleBusFragment extends SysFragment {
    private android.widget.ListView listView;
    private TextView titleView;
    private CommonListAdapter<ReasonItem> adapter;
    private ArrayList<ReasonItem> reasons;
    /**
     * Points at the very ReasonItem stored in reasons, so its detailText is filled in place just
     * before submission.
     */
    private ReasonItem selectedReason;
    /**
     * Free text typed for the reason that needs input; kept here rather than in a row view,
     * because recycled rows are rebound from it on every notifyDataSetChanged.
     */
    private String otherReasonText = "";
    private Button confirmButton;
    /**
     * Stays null when the activity does not implement CancelHost, in which case the list stays
     * empty and the confirm button does nothing.
     */
    private CancelHost host;
    /**
     * Chooses which reason set initReasons builds; any value without a branch there yields an
     * empty list.
     */
    private int cancelType;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below depends on the host, and the order matters: initReasons colours
        // titleView and fills reasons, and setupAdapter reads reasons.
        if (getActivity() instanceof CancelHost) {
            host = (CancelHost) getActivity();
            cancelType = host.getCancelType();
            initActionBarTitle();
            initTitleView();
            initReasons();
            setupAdapter();
        }
    }

    @Override
    public int getLayoutResource() {
        return AppResources.layout.activity_canclebus;
    }

    /** 初始化View的代码写在这个方法中 */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.initView(inflater, parent, savedInstanceState);
        titleView = (TextView) findViewById(AppResources.id.tv_cancle_reson_title);
        listView = (android.widget.ListView) findViewById(AppResources.id.lv);
        confirmButton = (Button) findViewById(AppResources.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    // Validates in two steps: something must be selected, and a reason that needs
                    // input must have non-empty text.
                    if (selectedReason == null) {
                        showAlert("请选择" + host.getActionName() + "的原因");
                        return;
                    }
                    if (selectedReason.needsInput) {
                        if (StringUtils.isEmpty(otherReasonText)) {
                            showAlert("请输入具体原因");
                            return;
                        }
                        // detailText always ends up holding what is submitted: the typed text for
                        // the free-text reason, otherwise a copy of the fixed label.
                        selectedReason.detailText = otherReasonText;
                    } else {
                        selectedReason.detailText = selectedReason.reasonText;
                    }
                    host.submitReason(selectedReason);
                }
            }
        });
        // The navigation button and the back button (onBackBtnPressed) both go through
        // confirmExit, so typed text is guarded on either path.
        mActionBarView.setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmExit()) {
                    finish();
                }
            }
        });
    }

    /**
     * Single-button alert that only dismisses itself; used for validation messages.
     */
    private void showAlert(String text) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(text).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Rows are bound straight from reasons, and row state such as checked or the visible input box
     * is derived only from the ReasonItem fields and otherReasonText, so clicks change the data
     * and then rebind.
     */
    private void setupAdapter() {
        adapter = new CommonListAdapter<ReasonItem>(reasons, AppResources.layout.item_cancle_bus_reson) {
            @Override
            public ArrayList<Integer> bindItemView(int position, View item, ViewGroup parent, int viewType) {
                ReasonItem reasonItem = reasons.get(position);
                final RelativeLayout rl_ed_container = (RelativeLayout) item.findViewById(AppResources.id.rl_ed_container);
                TextView tv_cancle_reson_title = (TextView) item.findViewById(AppResources.id.tv_cancle_reson_title);
                final SysEditText ed_other_reson = (SysEditText) item.findViewById(AppResources.id.ed_other_reson);
                final TextView tv_char_count_tips = (TextView) item.findViewById(AppResources.id.tv_char_count_tips);
                CheckBox cb_reson = (CheckBox) item.findViewById(AppResources.id.cb_reson);
                tv_cancle_reson_title.setText(reasonItem.reasonText);
                cb_reson.setChecked(reasonItem.checked);
                // The input box appears only on the selected row that needs input; every other row
                // hides it.
                if (reasonItem.needsInput && reasonItem.checked) {
                    rl_ed_container.setVisibility(View.VISIBLE);
                    setCountText(tv_char_count_tips, otherReasonText.length());
                    // The previous watcher is kept in the view tag and removed first, so a reused
                    // row does not collect one watcher per bind and stale watchers do not write
                    // into otherReasonText.
                    if (ed_other_reson.getTag() instanceof TextWatcher) {
                        ed_other_reson.removeTextChangedListener((TextWatcher) ed_other_reson.getTag());
                    }
                    // The text is restored before the new watcher is added, so this setText does
                    // not re-enter the watcher.
                    ed_other_reson.setText(otherReasonText);
                    ed_other_reson.setSelection(otherReasonText.length());
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Input over 100 characters is cut back, and that setText fires this
                            // callback again with exactly 100 characters, which then takes the
                            // else branch. For example, pasting 105 characters stores the first
                            // 100 and shows 100/100.
                            if (s.length() > 100) {
                                ed_other_reson.setText(s.subSequence(0, 100));
                                ed_other_reson.setSelection(100);
                            } else {
                                otherReasonText = s.toString();
                                setCountText(tv_char_count_tips, s.length());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    ed_other_reson.addTextChangedListener(watcher);
                    ed_other_reson.setTag(watcher);
                } else {
                    rl_ed_container.setVisibility(View.GONE);
                }
                return null;
            }

            // Builds the "n/100" counter. At 100 or more, the digits, the slash and "100" each get
            // their own colour span; for n = 100 these are the ranges [0,3), [3,4) and [4,7).
            // Below 100 the whole string gets one span.
            private void setCountText(TextView textView, int length) {
                String numStr = "" + length;
                String countText = numStr + "/100";
                SpannableString text = new SpannableString(countText);
                if (length >= 100) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F74747"));
                    ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#BFBFBF"));
                    ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#323232"));
                    text.setSpan(span, 0, numStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(span1, numStr.length(), numStr.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(span2, numStr.length() + 1, countText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#BFBFBF")), 0, countText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.setText(text);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps single selection: the clicked row becomes checked and every other row is
                // unchecked, with the flag of the clicked row remembered for the keyboard choice.
                boolean needsInput = false;
                for (int i = 0; i < reasons.size(); i++) {
                    if (i == position) {
                        reasons.get(i).checked = true;
                        needsInput = reasons.get(i).needsInput;
                    } else {
                        reasons.get(i).checked = false;
                    }
                }
                // The keyboard is opened on the clicked row's input box when that reason needs
                // text and is hidden otherwise; showSoftKeyBoard is also given the value 150.
                if (needsInput) {
                    ((SysFragmentActivity) getActivity()).showSoftKeyBoard((EditText) view.findViewById(AppResources.id.ed_other_reson), 150);
                } else {
                    ((SysFragmentActivity) getActivity()).hideSoftKeyBoard();
                }
                selectedReason = reasons.get(position);
                // Rebinding shows the input box on the newly selected row and collapses it on the
                // others.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 在这里设置取消各个业务的理由 */
    private void initReasons() {
        // Each known type gets a fixed list whose last entry, the other reason, is the only one
        // with needsInput set; all entries start unchecked and with an empty detailText.
        reasons = new ArrayList<ReasonItem>();
        // This branch also restyles the header, which relies on titleView already having been
        // found in initView.
        if (cancelType == 2) {
            titleView.setTextColor(Color.parseColor("#FF8026"));
            titleView.setBackgroundColor(Color.parseColor("#FFF6E7"));
            reasons.add(new ReasonItem("操作错误，需要重新申请", "", false, false));
            reasons.add(new ReasonItem("专家太忙，无法在期望的时间内进行会诊", "", false, false));
            reasons.add(new ReasonItem("等待了很久，专家没有任何沟通和处理", "", false, false));
            reasons.add(new ReasonItem("已经由另外的医生完成了会诊", "", false, false));
            reasons.add(new ReasonItem("专家已经给出了指导意见，不需要进行会诊了", "", false, false));
            reasons.add(new ReasonItem("临时有事", "", false, false));
            reasons.add(new ReasonItem("其他原因", "", false, true));
        } else if (cancelType == 4) {
            reasons.add(new ReasonItem("患者临时有事，需要更改时间", "", false, false));
            reasons.add(new ReasonItem("患者预约的时间不对", "", false, false));
            reasons.add(new ReasonItem("预约重复 、或者预约错误需要重新预约", "", false, false));
            reasons.add(new ReasonItem("科室挂错了，或者患者需要更换科室", "", false, false));
            reasons.add(new ReasonItem("患者信息填错，需要修改", "", false, false));
            reasons.add(new ReasonItem("其他原因", "", false, true));
        } else {
            if (cancelType == 1) {
                reasons.add(new ReasonItem("日期选错了，需要重新转诊", "", false, false));
                reasons.add(new ReasonItem("科室转错了，需要更换科室", "", false, false));
                reasons.add(new ReasonItem("患者临时不去了，需要取消", "", false, false));
                reasons.add(new ReasonItem("患者信息输入错误，需要修改后重新发起", "", false, false));
                reasons.add(new ReasonItem("需要更换名医", "", false, false));
                reasons.add(new ReasonItem("其他原因", "", false, true));
            } else if (cancelType == 1001) {
                reasons.add(new ReasonItem("日期选错了，需要重新预约", "", false, false));
                reasons.add(new ReasonItem("患者临时来不了，需要取消", "", false, false));
                reasons.add(new ReasonItem("患者信息输入错误，需要修改后重新预约", "", false, false));
                reasons.add(new ReasonItem("检查项目预约重复 、或者预约错误", "", false, false));
                reasons.add(new ReasonItem("其他原因", "", false, true));
            } else if (cancelType == 1002) {
                reasons.add(new ReasonItem("日期选错了，需要重新预约", "", false, false));
                reasons.add(new ReasonItem("患者临时来不了，需要取消", "", false, false));
                reasons.add(new ReasonItem("患者信息输入错误，需要修改后重新预约", "", false, false));
                reasons.add(new ReasonItem("检验项目预约重复 、或者预约错误", "", false, false));
                reasons.add(new ReasonItem("其他原因", "", false, true));
            }
        }
    }

    /**
     * host is already non-null when this runs from onActivityCreated; the check only matters for
     * other callers.
     */
    private void initActionBarTitle() {
        if (host != null)
            mActionBarView.setTitle(host.getActionName());
    }

    private void initTitleView() {
        if (host != null)
            titleView.setText(host.getTitleText());
    }

    /** 选中的原因需要填写且已输入内容时，询问是否确定退出；否则直接退出 */
    @Override
    public boolean onBackBtnPressed() {
        return confirmExit();
    }

    /**
     * Returns true when the screen may close immediately. It returns false when a free-text reason
     * is selected and text has been typed; in that case it shows a dialog whose exit button
     * finishes the fragment itself.
     */
    private boolean confirmExit() {
        if (selectedReason != null && selectedReason.needsInput) {
            if (selectedReason.needsInput && !StringUtils.isEmpty(otherReasonText)) {
                CustomDialog.showConfirmDialog(getActivity(), "当前内容没保存，确定退出吗？", "取消", "退出", null, new ConfirmListener() {
                    @Override
                    public void confirminterface() {
                        CancleBusFragment.this.finish();
                    }
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Mutable reason row shared between the adapter, the click handler and the host: reasonText is
     * the fixed label, checked drives the check box, and needsInput marks the free-text entry.
     */
    public static class ReasonItem {
        public ReasonItem(String reasonText, String detailText, boolean checked, boolean needsInput) {
            this.detailText = detailText;
            this.reasonText = reasonText;
            this.checked = checked;
            this.needsInput = needsInput;
        }

        public String reasonText;
        /**
         * Empty until confirm, then set to the typed text or to reasonText before submitReason is
         * called.
         */
        public String detailText;
        public boolean checked;
        public boolean needsInput;
    }

    /** 这个Activity继承这个接口，就可以使用这个Fragment了 */
    public interface CancelHost {
        /**
         * Selects the reason set; values other than 1, 2, 4, 1001 and 1002 leave the list empty.
         */
        int getCancelType();

        String getActionName();

        String getTitleText();

        /**
         * Receives the selected item with detailText already filled.
         */
        void submitReason(ReasonItem reasonItem);
    }

    @Override
    public String getTitle() {
        return "取消业务";
    }
}
