/*
 * Shows a list of BusReasonBean rows and lets the host activity, through ReasonSelectListener,
 * supply the mode, action-bar title, hint line and whether the confirm button shows. Once the
 * activity is created, the fragment reads those values and builds an adapter over the reasons
 * list. That one list is shared by the adapter, the click handler, updateReasons, the confirm
 * button and the leave check. Clicks flip isChecked on its beans, and the other-reason text box
 * writes reasonContent into them. The whole list then goes back to the listener on confirm or when
 * leaving.
 */
package com.syteza.ngaridoctor.publicmodule.canclereason;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.android.sys.component.adapter.ItemAdapter;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.utils.CollectionUtils;
import com.android.syslib.R;

import eh.entity.bus.BusReasonBean;

import java.util.ArrayList;

public class SimpleListSelectFragment extends SysFragment {
    //原因列表
    private ArrayList<BusReasonBean> reasons = new ArrayList<>();

    private String placeholder = "";
    private ArrayList<BusReasonBean> pendingReasons = new ArrayList<>();
    private ItemAdapter<BusReasonBean> reasonAdapter;
    private boolean multiSelect;
    //确定按钮
    private Button confirmButton;
    /**
     * Row last picked in the single-choice branch of the item click.
     */
    private BusReasonBean selectedReason;
    //取消原因的标题
    private TextView titleView;
    /**
     * Raw mode value from the listener; mode 0 also caps checked rows at 5 in the click handler.
     */
    private int selectMode;
    private ReasonSelectListener listener;
    private ListView listView;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only when the host activity implements ReasonSelectListener; otherwise
        // listener stays null and the list gets no adapter.
        if (getActivity() instanceof ReasonSelectListener) {
            listener = (ReasonSelectListener) getActivity();
            selectMode = listener.getSelectMode();
            // Mode 1 asks for a single choice (the multiSelect branch of the item click); mode 0
            // for several, at most 5.
            multiSelect = selectMode == 1;
            // setupSubtitle writes into titleView, and setupListView uses listView and
            // confirmButton, all of which initView looks up.
            setupTitle();
            setupSubtitle();
            setupListView();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_simple_list_select;
    }

    /**
     * Replaces the contents of the same list object the adapter was built on, not the reference,
     * so notifyDataSetChanged shows the new rows; a null or empty argument leaves the current rows
     * in place. Relies on reasonAdapter from setupListView.
     */
    public void updateReasons(ArrayList<BusReasonBean> reasons) {
        if (CollectionUtils.isNotEmpty(reasons)) {
            this.reasons.clear();
            this.reasons.addAll(reasons);
            reasonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        titleView = (TextView) findViewById(R.id.tv_cancle_reson_title);
        listView = (ListView) findViewById(R.id.lv);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the whole list, unchecked rows included; the selection and any typed
                // text travel inside the beans, since no separate selection list is kept.
                listener.submitReasons(reasons);
            }
        });

        mActionBarView.setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation button finishes only when the listener's validateReasons accepts
                // the current list.
                if (canLeave()) {
                    finish();
                }
            }
        });
    }

    /**
     * 初始化确定按钮和原因列表
     */
    private void setupListView() {
        if (listener.isConfirmVisible()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        // Each row binds from the bean at its position; the bean, not the view, holds the checked
        // state and text because row views are recycled.
        reasonAdapter = new ItemAdapter<BusReasonBean>(reasons, R.layout.item_simple_list_select) {

            @Override
            public ArrayList<Integer> convert(int position, View itemView, ViewGroup parent, int viewType) {
                final BusReasonBean reason = reasons.get(position);

                RelativeLayout rl_ed_other = (RelativeLayout) itemView.findViewById(R.id.rl_ed_container);
                TextView tv_title = (TextView) itemView.findViewById(R.id.tv_cancle_reson_title);
                final SysEditText ed_other = (SysEditText) itemView.findViewById(R.id.ed_other_reson);
                CheckBox cb_reson = (CheckBox) itemView.findViewById(R.id.cb_reson);

                tv_title.setText(reason.reasonTitle);
                cb_reson.setChecked(reason.isChecked);

                // A recycled row may still carry the watcher attached for an earlier bean, kept as
                // a view tag; it is removed first so typing here cannot overwrite that bean's
                // reasonContent.
                Object oldWatcher = ed_other.getTag(R.id.ed_other_reson);
                if (oldWatcher instanceof TextWatcher) {
                    ed_other.removeTextChangedListener((TextWatcher) oldWatcher);
                    ed_other.setTag(R.id.ed_other_reson, null);
                }
                // The text box shows only for a checked other-reason row; setText runs before the
                // new watcher is attached, so restoring saved text does not feed back into the
                // bean.
                if (reason.isOtherReason && reason.isChecked) {
                    rl_ed_other.setVisibility(View.VISIBLE);
                    ed_other.setText(reason.reasonContent);
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            reason.reasonContent = s.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Keeps the cursor at the end after each edit, e.g. after typing "abc"
                            // the selection moves to index 3.
                            ed_other.setSelection(s.toString().length());
                        }
                    };
                    ed_other.addTextChangedListener(watcher);
                    ed_other.setTag(R.id.ed_other_reson, watcher);
                } else {
                    rl_ed_other.setVisibility(View.GONE);
                }

                return null;
            }
        };
        listView.setAdapter(reasonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int pos, long l) {
                // multiSelect is true in mode 1, so this is the single-choice path: exactly the
                // clicked row ends up checked and all others cleared.
                if (multiSelect) {
                    boolean isCheckOtherReson = false;
                    for (int i = 0; i < reasons.size(); i++) {
                        if (i == pos) {
                            reasons.get(i).isChecked = true;
                            isCheckOtherReson = reasons.get(i).isOtherReason;
                        } else {
                            reasons.get(i).isChecked = false;
                        }
                    }
                    // The keyboard targets the edit box inside the clicked row's own view, which
                    // will be shown after the refresh below; any other choice closes the keyboard.
                    if (isCheckOtherReson) {
                        ((SysFragmentActivity) getActivity()).showSoftKeyBoard(((EditText) view.findViewById(R.id.ed_other_reson)), 150);
                    } else {
                        ((SysFragmentActivity) getActivity()).hideSoftKeyBoard();
                    }

                    selectedReason = reasons.get(pos);
                    reasonAdapter.notifyDataSetChanged();
                } else {
                    // Multi-choice path; clicks only ever check a row, nothing here unchecks a row
                    // that is already checked.
                    BusReasonBean clickedReason = reasons.get(pos);
                    if (1 == clickedReason.id) { //选中该项时取消其他所有选项
                        for (int i = 0; i < reasons.size(); i++) {
                            if (i == pos) {
                                reasons.get(i).isChecked = true;
                            } else {
                                reasons.get(i).isChecked = false;
                            }
                        }
                    } else {
                        // In mode 0 at most 5 rows may be checked: with 5 already checked, a click
                        // on any row whose id is not 1 returns with no change, even on an already
                        // checked row.
                        if (listener.getSelectMode() == 0) {
                            int checkCount = 0;
                            for (int i = 0; i < reasons.size(); i++) {
                                BusReasonBean reason = reasons.get(i);
                                if (reason.isChecked) {
                                    checkCount++;
                                }
                            }
                            if (checkCount >= 5) {
                                return;
                            }
                        }
                        clickedReason.isChecked = true;
                        // Example: row 0 checked, then row 2 clicked leaves only row 2 checked. If
                        // the clicked row is itself index 0 with an id other than 1, it is checked
                        // and then cleared at once.
                        if (reasons.get(0).isChecked) {
                            reasons.get(0).isChecked = false; //选中其他项时取消首项
                        }
                    }
                    reasonAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void setupTitle() {
        if (listener!=null) {
            mActionBarView.setTitle(listener.getDialogTitle());
        }
    }

    private void setupSubtitle() {
        if (listener!=null){
            titleView.setText(listener.getHintText());
        }
    }

    /**
     * The result of the listener's validateReasons becomes the value returned to the base class
     * for a back press.
     */
    @Override
    public boolean onBackBtnPressed() {
        return canLeave();
    }

    private boolean canLeave() {
        return listener.validateReasons(reasons);
    }

    /**
     * Contract the host activity fulfils; each getter is read once at setup, except getSelectMode,
     * which the click handler reads again on every multi-choice click.
     */
    public interface ReasonSelectListener {
        void submitReasons(ArrayList<BusReasonBean> reasons);

        boolean validateReasons(ArrayList<BusReasonBean> reasons);

        int getSelectMode();

        String getDialogTitle();

        String getHintText();

        boolean isConfirmVisible();

    }

    /**
     * Empty because the visible title is set on the action bar from the listener in setupTitle.
     */
    @Override
    public String getTitle() {
        return "";
    }

}
