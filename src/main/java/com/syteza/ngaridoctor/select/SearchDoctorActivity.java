/*
 * Collects doctor search criteria (name, skilled field, department, professional title, signal
 * source filter and area) and opens a doctor list that runs the search. Launch options come from
 * intent extras, and picker screens report their choices back through greenrobot EventBus. The
 * onEventMainThread handlers store those choices and update the labels. The search button only
 * looks enabled while name, skilled field or department is filled in. Tapping it checks that rule
 * again and posts a sticky SearchDoctorEvent holding the request. It then routes to one of three
 * list screens, depending on the dataBoolean and isTalk extras.
 */
package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.ViewUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.HasSignalSourceEvent;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;

import java.util.ArrayList;

@Route(path = "/select/searchdoctor")
public class SearchDoctorActivity extends SysFragmentActivity {
    /**
     * Business type from the intent, default 0; value 2 hides the signal source row, and the value
     * is forwarded to the request and to every list screen.
     */
    int bussType;
    /**
     * When true, results open in the message doctor list route; this takes priority over isTalk.
     */
    boolean dataBoolean;
    boolean isTalk;



    /**
     * 号源筛选：1 有号源，2 不限
     */
    private int hasSignalSource = 2; // 不限
    /**
     * Starts as the session's current area and is replaced by SelectAreaAddressEvent; only its key
     * goes into the request.
     */
    private DicItem area;
    private LinearLayout signalSourceLayout;
    private TextView signalSourceText;
    private LinearLayout proTitleLayout;
    private TextView proTitleText;

    private LinearLayout departmentLayout;

    private TextView departmentText;
    private EditText goodAtEdit;
    private EditText nameEdit;

    private TextView searchButton;

    /**
     * Department key, set only by the DicItem event; it is one of the three fields that can enable
     * the search.
     */
    private String professionCode;
    /**
     * Trimmed text of the skilled-field box, refreshed on every keystroke.
     */
    private String domain;
    private String nameKeyword;
    /**
     * Last title picked; it is passed back to the title picker so it can show the current choice.
     */
    private ProTitle proTitle;

    /**
     * Enabled and disabled looks are built once in initViews and swapped by updateSearchState.
     */
    Drawable enabledBackground;

    Drawable disabledBackground;
    /**
     * Group ID and member list are read from the intent and passed unchanged to the two ARouter
     * list routes.
     */
    private String groupId;
    private ArrayList<Doctor> groupMembers;

    /**
     * Puts only the business type into the intent, so the other extras fall back to their
     * defaults: false, false, null, null.
     */
    public static void start(Context context, int bussType) {
        Intent intent = new Intent(context, SearchDoctorActivity.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews, because initViews checks bussType to hide the signal
        // source row.
        this.bussType = this.getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        this.dataBoolean = this.getIntent().getBooleanExtra("KEY_DATA_BOOLEN", false);
        isTalk = this.getIntent().getBooleanExtra("isTalk", false);
        groupId = this.getIntent().getStringExtra("groupId");
        groupMembers = (ArrayList<Doctor>) this.getIntent().getSerializableExtra("groupMembersList");

        area = AppSession.getInstance().getCurrentArea();
        // The layout must be set before initViews looks up its views.
        this.setContentViewWithHintActionBar(R.layout.ngr_select_activity_search_doctor);
        this.initViews();
        this.initActionBar();
        // Registration comes last, so no event arrives before the views its handlers write to
        // exist.
        EventBus.getDefault().register(this);
    }

    /**
     * A title choice only updates the label and does not refresh the button state, because the
     * title is not one of the required fields.
     */
    public void onEventMainThread(ProTitle proTitle) {
        this.proTitle = proTitle;
        proTitleText.setText(((ProTitle) proTitle).getText());
    }
    
    public void onEventMainThread(DicItem item) {
        this.professionCode = item.key;
        departmentText.setText(item.getText());
        updateSearchState();
    }

    /**
     * Value 2 shows the no-limit label; every other value shows the has-source label.
     */
    public void onEventMainThread(HasSignalSourceEvent e) {
        this.hasSignalSource = e.hasSource;
        if (e.hasSource == 2) {
            signalSourceText.setText(R.string.ngr_select_appoint_nolimit);
        } else {
            signalSourceText.setText(R.string.ngr_select_appoint_hassource);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no event handler runs against a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        this.searchButton = (TextView) this.findViewById(R.id.tv_searchdoctor);

        // The button starts with the disabled look because all three required fields are empty at
        // creation.
        enabledBackground = DrawableUtils.createRoundDrawable(getResources().getColor(R.color.textColorBlue), 168873117, getResources().getDimensionPixelOffset(R.dimen.space_6));
        disabledBackground = DrawableUtils.createSolidRoundDrawable(getResources().getColor(R.color.strokeColor), getResources().getDimensionPixelOffset(R.dimen.space_6));
        ViewUtils.setBackground(searchButton, disabledBackground);

        this.signalSourceLayout = (LinearLayout) this.findViewById(R.id.layout_signal_source);
        this.signalSourceText = (TextView) this.findViewById(R.id.tv_signal_source);
        this.proTitleLayout = (LinearLayout) this.findViewById(R.id.layout_protitle);
        this.proTitleText = (TextView) this.findViewById(R.id.tv_protitle);
        this.departmentLayout = (LinearLayout) this.findViewById(R.id.layout_department);
        this.departmentText = (TextView) this.findViewById(R.id.tv_department);
        this.goodAtEdit = (EditText) this.findViewById(R.id.et_goodat_domin);
        this.nameEdit = (EditText) this.findViewById(R.id.et_name);
        // Taps on these four views are handled in onClick.
        setClickableItems(new View[]{departmentLayout, proTitleLayout, signalSourceLayout, searchButton});
        if (this.bussType == 2) {
            this.signalSourceLayout.setVisibility(View.GONE);
        }
        this.goodAtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Storing the trimmed text means a box holding only spaces counts as empty when
                // the button state is checked.
                domain = s.toString().trim();
                updateSearchState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameKeyword = s.toString().trim();
                updateSearchState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_search_doctor));
        // The action label is the session area's text; the city picker replies through
        // SelectAreaAddressEvent rather than an activity result.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.Action(R.drawable.ngr_select_icon_actionbar_location, AppSession.getInstance().getCurrentArea().getText()) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(SearchDoctorActivity.this, SelectCityAreaActivity.class);
                SearchDoctorActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Returns true and shows the enabled look if at least one of name, skilled field or department
     * is non-empty. For example, name empty, field "x" and no department gives true. Title and
     * signal source never count.
     */
    private boolean updateSearchState() {
        if (TextUtils.isEmpty(nameKeyword) && TextUtils.isEmpty(domain) && TextUtils.isEmpty(professionCode)) {
            ViewUtils.setBackground(searchButton, disabledBackground);
            return false;
        } else {
            ViewUtils.setBackground(searchButton, enabledBackground);
            return true;
        }
    }

    public void onEventMainThread(final SelectAreaAddressEvent event) {
        area = event.dicItem;
        // Replaces the action at index 0 so the bar shows the newly chosen area and still opens
        // the same picker.
        mHintView.getActionBar().replaceAction(new ActionbarFrameLayout.Action(R.drawable.ngr_select_icon_actionbar_location, event.dicItem.getText()) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(SearchDoctorActivity.this, SelectCityAreaActivity.class);
                SearchDoctorActivity.this.startActivity(intent);
            }
        }, 0);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.layout_department) {
            SelectHospitalSpecialistActivity.start(this, this.bussType);
        } else if (id == R.id.layout_protitle) {
            SelectProTitleActivity.start(this, this.proTitle);
        } else if (id == R.id.layout_signal_source) {
            Intent intent = new Intent(this, SelectSignalSourceActivity.class);
            // The current filter value is passed along so the picker can preselect it.
            intent.putExtra("KEY_DATA_INTEGER", hasSignalSource);
            this.startActivity(intent);
        } else if (id == R.id.tv_searchdoctor) {
            // The rule is checked again on tap, because the button stays clickable even with the
            // disabled look.
            if (updateSearchState()) {
                searchDoctors(area.getKey());
            } else
                ToastHolder.ToastUtil.show(this, "姓名、擅长疾病、专科请至少输入一项", Toast.LENGTH_SHORT);
        }
    }


    /**
     * 调用方法搜索医生
     */
    private void searchDoctors(String area) {
        SearchDoctorRequest request = new SearchDoctorRequest();
        request.domain = this.domain;
        // Only value 1 is sent, as the string "1"; value 2 (no limit) is sent as an empty string.
        if (hasSignalSource==1){
            request.hasSignalSource = hasSignalSource + "";
        } else {
            request.hasSignalSource = "";
        }
        request.bussType = this.bussType;
        request.name = nameKeyword;
        request.area = area;
        request.professionCode = professionCode;
        // A title whose text is the no-limit entry is treated as no title filter, the same as
        // having none selected.
        if (proTitle != null && !proTitle.text.equals("不限"))
            request.proTitle = proTitle.key;
        else request.proTitle = null;
        // Posted sticky before navigation, so the list screen opened next can still receive the
        // request after it registers.
        EventBus.getDefault().postSticky(new SearchDoctorEvent(request));
        // Routing order: dataBoolean opens the message list, otherwise isTalk opens the consult
        // list, otherwise DoctorListActivity runs the search; both ARouter routes pass
        // KEY_DATA_BOOLEN as true.
        if (dataBoolean) {
            ARouter.getInstance().build("/message/doctorlist")
                    .withString("ListType", "SearchDoctors")
                    .withInt("KEY_DATA_INTEGER", this.bussType)
                    .withString("groupId", groupId)
                    .withSerializable("groupMembersList", groupMembers)
                    .withBoolean("KEY_DATA_BOOLEN", true)
                    .navigation(getActivity());
        } else {
            if (isTalk) {
                ARouter.getInstance().build("/consult/talkdoctorlist")
                        .withString("ListType", "SearchDoctors")
                        .withInt("KEY_DATA_INTEGER", this.bussType)
                        .withString("groupId", groupId)
                        .withSerializable("groupMembersList", groupMembers)
                        .withBoolean("KEY_DATA_BOOLEN", true)
                        .navigation(getActivity());
            } else
                DoctorListActivity.startSearch(this, this.bussType);
        }
    }
}
