/*
 * Collects a patient name and phone number for a telephone follow-up and routes the doctor into
 * the follow-up form, optionally linked to a matching patient record and a team. When the views
 * are bound, the fragment requests the doctor's teams and builds a checkbox plus a two-column team
 * grid; the chosen team is kept in selectedGroupId. Two text watchers enable the next button only
 * when the name and phone pass the same validation. Pressing next looks patients up by phone and
 * name. No match opens WriteFormlistActivity directly; any match first shows a dialog where the
 * doctor picks one or ignores them, and a picked patient is linked to the team or doctor before
 * the form opens. An EventBus string event can clear both inputs.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysBaseAdapter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.request.DoctorGroupService_FindTeamsByMemberIdRequest;
import com.syteza.ngaridoctor.http.request.FindByMobileAndName;
import com.syteza.ngaridoctor.http.response.DoctorGroupResponse;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.WriteFormlistActivity;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPatientPhoneFollowupFragment extends SysFragment implements View.OnClickListener
{

    private ZpPhoneEditText phoneInput;
    private Button nextButton;
    private SysEditText nameInput;

    /**
     * Filled with every patient returned by the phone-and-name lookup; it is recreated as an empty
     * list on each search and shared by reference with the dialog's adapter.
     */
    private ArrayList<Patient> matchedPatients = null; // 匹配的患者信息
    /**
     * Grows with each row tapped in the dialog and starts with the first match; only its last
     * element counts as the current choice, both in the adapter's check marks and in
     * linkSelectedPatient.
     */
    private ArrayList<Patient> selectedPatients = null; // 选择的患者信息
    private String patientName;
    private String patientPhone;
    private AppCompatCheckBox groupCheckBox;
    private RecyclerView groupRecyclerView;
    private DoctorGroupResponse groupResponse;
    private BaseRecyclerViewAdapter<GroupItem> groupAdapter;
    /**
     * Id of the chosen team, or 0 for no team; 0 makes linkSelectedPatient use the doctor's own
     * id, and the value is passed as-is to WriteFormlistActivity.
     */
    private int selectedGroupId = 0;
    /**
     * Set to 1 at the end of bindViews so onEventMainThread only clears the inputs once they
     * exist, since EventBus registration happens earlier, in onAttach.
     */
    private int inputReady = 0;

    /**
     * Backing list for the team grid; refreshGroupItems clears and refills this same instance so
     * an existing adapter can just be notified.
     */
    private ArrayList<GroupItem> groupItems = new ArrayList<>();
    private int pageIndex = 1;
    public MyPatientPhoneFollowupFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(PatientResources.LayoutRes.ngr_patient_activity_followup_phone_new, container, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View view)
    {
        // Wires the inputs and the next button, and starts the team request; it runs from
        // onCreateView, so every listener here is attached once per view creation.
        nameInput = (SysEditText) view.findViewById(PatientResources.IdRes2.et_name);
        phoneInput = (ZpPhoneEditText) view.findViewById(PatientResources.IdRes2.et_phone);
        nextButton = (Button) view.findViewById(PatientResources.IdRes2.btn_next);
        groupCheckBox = (AppCompatCheckBox) view.findViewById(PatientResources.IdRes2.checkBox_group);
        groupRecyclerView = (RecyclerView) view.findViewById(PatientResources.IdRes2.recyclerview);

        // 获取团队信息
        DoctorGroupService_FindTeamsByMemberIdRequest request = new DoctorGroupService_FindTeamsByMemberIdRequest();
        // Teams are looked up by the signed-in doctor's id; the grid is only shown and filled from
        // the success callback, and a failed request leaves the team controls as the layout
        // defines them.
        request.mPid = AppSession.doctor.getDoctorId();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback()
        {
            @Override
            public void onSuccess(Serializable result)
            {
                groupResponse = (DoctorGroupResponse) result;
                groupRecyclerView.setVisibility(View.VISIBLE);
                // Two columns, so team names are laid out in pairs.
                groupRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                setupGroupSelector();
            }
        }, new RequestHelper.ObjectFailCallback()
        {
            @Override
            public void onFail(int requestFlag, String errorMsg)
            {
            }
        });

        //整体文字框改变的监听方法
        nameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                //手机号的实体文本
                String phoneString = phoneInput.getText().toString().replaceAll(" ", "");

                //姓名的实体文本
                String nameString = nameInput.getText().toString();
                // Accepts one or more ASCII letters or characters from the basic CJK range U+4E00
                // to U+9FA5; digits, spaces and punctuation fail, and an empty name never matches
                // because of the plus.
                String pattern = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
                //正则表达式判断是否为姓名（汉字和字母）
                Pattern regPattern = Pattern.compile(pattern);
                Matcher matcher = regPattern.matcher(nameString);

                //在加入姓名的条件判断
                if (phoneString.startsWith("1") && phoneString.length() == 11 && matcher.matches())
                {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(PatientResources.DrawableRes2.corner_gradient_light_gray2);
                } else if (!phoneString.startsWith("1") && phoneString.length() >= 7 && matcher.matches())
                {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(PatientResources.DrawableRes2.corner_gradient_light_gray2);
                } else
                {
                    // Any failed check makes the button unclickable again, so deleting a character
                    // after a valid entry disables it.
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(PatientResources.Color2.gray_btn_bg_color);
                }
            }
        });
        //姓名输入框焦点的监听方法
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {

                //显示删除按钮
                if (hasFocus)
                {
                    // The delete icon is shown only while the name field has focus; refreshDelIcon
                    // below applies the change on both branches.
                    nameInput.setDelIconShow(true);
                }
                //隐藏删除按钮
                if (!hasFocus)
                {
                    nameInput.setDelIconShow(false);
                    String nameString = nameInput.getText().toString();
                    String pattern = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
                    //正则表达式判断是否为姓名（汉字和字母）
                    Pattern regPattern = Pattern.compile(pattern);
                    Matcher matcher = regPattern.matcher(nameString);
                    //判断输入的姓名是否有误，有误的话进行提示
                    if (!StringUtils.isEmpty(nameString) && !matcher.matches())
                    {
                        ToastHolder.ToastUtil.show(getString(PatientResources.StringRes2.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                    }
                }
                nameInput.refreshDelIcon();
            }
        });
        //整体手机号输入框改变事件的监听方法
        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Repeats the name watcher's rule so that editing either field re-evaluates the button
            // against both current values.
            @Override
            public void afterTextChanged(Editable s)
            {
                //手机号的实体文本
                String phoneString = phoneInput.getText().toString().replaceAll(" ", "");
                //姓名的实体文本
                String nameString = nameInput.getText().toString();
                String pattern = "^[a-zA-Z\\u4E00-\\u9FA5]+$";
                //正则表达式判断是否为姓名（汉字和字母）
                Pattern regPattern = Pattern.compile(pattern);
                Matcher matcher = regPattern.matcher(nameString);

                //判断手机号以及姓名的完整性
                if (phoneString.startsWith("1") && phoneString.length() == 11 && matcher.matches())
                {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(PatientResources.DrawableRes2.corner_gradient_light_gray2);
                } else if (!phoneString.startsWith("1") && phoneString.length() >= 7 && matcher.matches())
                {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(PatientResources.DrawableRes2.corner_gradient_light_gray2);
                } else
                {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(PatientResources.Color2.gray_btn_bg_color);
                }

            }
        });
        //手机号输入框焦点的监听方法
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    String phoneString = phoneInput.getText().toString().replaceAll(" ", "");

                    if (!StringUtils.isEmpty(phoneString))
                    {
                        // Both checks mirror the watcher's phone rule in negated form, giving
                        // feedback on focus loss for an 11-character rule violation or a short
                        // non-mobile number; an empty phone shows nothing.
                        if (phoneString.startsWith("1") && phoneString.length() != 11)
                        {

                            ToastHolder.ToastUtil.show(getString(PatientResources.StringRes2.ngr_patient_followup_sure_phone), Toast.LENGTH_SHORT);

                        }
                        if (!phoneString.startsWith("1") && phoneString.length() < 7)
                        {
                            ToastHolder.ToastUtil.show(getString(PatientResources.StringRes2.ngr_patient_followup_sure_phone), Toast.LENGTH_SHORT);
                        }
                    }


                }

            }
        });
        nameInput.setMaxLengthShow(false);
        nextButton.setOnClickListener(this);
        // Starts disabled because no text change has happened yet to run the validation.
        nextButton.setClickable(false);
        inputReady = 1;
    }

    /**
     * Called only after the team request succeeds; with no teams the checkbox is hidden and no
     * listener is set.
     */
    private void setupGroupSelector()
    {
        if (groupResponse == null)
            return;
        if (groupResponse.size() > 0)
        {
            groupCheckBox.setVisibility(View.VISIBLE);
            groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        // Checking the box logs an analytics event and stores the checked state in
                        // preferences each time it is turned on.
                        Analytics.onEvent(getActivity(), "NRD_FollowUp_TelephoneFollowUpTeam");

                        PrefsWriter.put(PrefKeys.prefName, PrefKeys.followupTeamSelected, isChecked);
                        /*
                        如果关联的团队 > 1, 就显示recycler view,否则就隐藏。
                         */
                        if (groupResponse.size() > 1)
                        {
                            groupRecyclerView.setVisibility(View.VISIBLE);
                            selectedGroupId = groupResponse.get(0).getDoctorId();
                            refreshGroupItems();
                        } else
                        {
                            groupRecyclerView.setVisibility(View.GONE);
                            // With exactly one team there is nothing to choose, so the grid stays
                            // hidden and that team's id is used.
                            selectedGroupId = groupResponse.get(0).getDoctorId(); // 如果只关联了一个团队，则自动选择
                        }
                    } else
                    {
                        groupRecyclerView.setVisibility(View.GONE);
                        // Unchecking means the follow-up is not tied to a team; 0 later makes the
                        // link call fall back to the doctor's id.
                        selectedGroupId = 0;
                    }
                }
            });

        } else
        {
            groupCheckBox.setVisibility(View.GONE);
        }
        // Checking the box programmatically runs the listener above whenever the state actually
        // changes, which applies the default team selection without user input.
        groupCheckBox.setChecked(true);
    }

    /**
     * Rebuilds the grid items from the team response, marking only index 0 selected; it is also
     * called from onResume, so returning to the screen resets the choice to the first team. Before
     * the response arrives it returns without doing anything.
     */
    private void refreshGroupItems()
    {
        if (groupResponse == null || groupResponse.size() <= 0)
        {
            return;
        }

        groupItems.clear();
        for (int i = 0; i < groupResponse.size(); i++)
        {
            GroupItem group = new GroupItem();
            group.groupId = groupResponse.get(i).getDoctorId();
            group.groupName = groupResponse.get(i).getDoctorIdText();
            group.selected = i == 0 ? true : false;
            groupItems.add(group);
        }
        if (groupAdapter != null)
        {
            groupAdapter.notifyDataSetChanged();
        } else
        {
            // The adapter is built once and kept; later refreshes reuse it with
            // notifyDataSetChanged on the refilled groupItems.
            groupAdapter = new BaseRecyclerViewAdapter<GroupItem>(groupItems, PatientResources.LayoutRes.ngr_patient_item_group_team)
            {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, GroupItem item)
                {

                    TextView tv = (TextView) holder.findView(PatientResources.IdRes2.group_name);
                    tv.setText(item.groupName);
                    if (item.selected)
                    {
                        // Binding a selected row writes its id into selectedGroupId, so a redraw
                        // also keeps the field in step with the item flagged selected.
                        selectedGroupId = item.groupId;
                        tv.setBackground(ContextCompat.getDrawable(getActivity(), PatientResources.DrawableRes2.ngr_patient_corner_bg_selected));
                        tv.setTextColor(ContextCompat.getColor(getActivity(), PatientResources.Color2.textColorBlue));
                    } else
                    {
                        tv.setBackground(ContextCompat.getDrawable(getActivity(), PatientResources.DrawableRes2.ngr_patient_corner_bg_unselected));
                        tv.setTextColor(ContextCompat.getColor(getActivity(), PatientResources.Color2.ngr_textColorSecondary));
                    }
                    return null;
                }
            };
            groupRecyclerView.setAdapter(groupAdapter);
            groupAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GroupItem>()
            {
                @Override
                public void onItemClick(View v, int position, GroupItem obj)
                {
                    selectGroup(v, position, obj);
                }

                // Records the tapped team and its position in preferences, then flags exactly that
                // position as selected and redraws; the previous selection is cleared in the same
                // loop.
                public void selectGroup(View view, int position, GroupItem group)
                {
                    // 选择后，将该选项置为true
                    selectedGroupId = group.groupId;
                    PrefsWriter.put(PrefKeys.prefName, PrefKeys.followupGroupIndex, position);

                    for (int i = 0; i < groupItems.size(); i++)
                    {
                        groupItems.get(i).selected = position == i ? true : false;
                    }
                    groupAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 按键监听法
     *
     * @param v
     */
    @Override
    public void onClick(View v)
    {
        // Name and phone are captured into fields here so the dialog and form callbacks use the
        // values from the moment of the click, with spaces removed from the phone.
        super.onClick(v);
        if (v.getId() == PatientResources.IdRes2.btn_next)
        {
            Analytics.onEvent(getActivity(), "NRD_FollowUp_TelephoneFollowUpNextStep");
            patientName = nameInput.getText().toString();

            patientPhone = phoneInput.getText().toString().replaceAll(" ", "");

            searchPatientByPhone();
        }
    }

    /**
     * Shows the matched patients in a list dialog; cancel always opens the form without a patient
     * id, while sure links the chosen patient first.
     */
    private void showPatientDialog()
    {
        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
        View dialogView = View.inflate(getActivity(), PatientResources.LayoutRes.ngr_patient_dialog_phonefollowup, null);
        TextView tv_cancle = (TextView) dialogView.findViewById(PatientResources.IdRes2.tv_cancle);
        TextView tv_sure = (TextView) dialogView.findViewById(PatientResources.IdRes2.tv_sure);
        ListView rv_patientinfo = (ListView) dialogView.findViewById(PatientResources.IdRes2.rv_patientinfo);

        // The adapter receives the same list objects as the fragment fields, so rows appended to
        // selectedPatients by taps are seen on the next redraw.
        PatientListAdapter adapter = new PatientListAdapter(matchedPatients, selectedPatients);
        rv_patientinfo.setAdapter(adapter);
        // One match gets the ignore label with sure usable at once, since the first match is
        // preselected; several matches get the cannot-determine label and sure stays disabled
        // until a row is tapped.
        String types = "忽略";
        if (matchedPatients != null && matchedPatients.size() > 1)
        {
            types = "无法判断";
            tv_sure.setEnabled(false);
            tv_sure.setTextColor(getActivity().getResources().getColor(PatientResources.Color2.ngr_textColorSecondary));
        }
        tv_cancle.setText(types);

        alertDialogBuilder.setView(dialogView);
        CustomDialog dialog = alertDialogBuilder.create();
        dialog.show();

        tv_cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the form with an empty patient id, so no record is linked even though
                // matches were found.
                WriteFormlistActivity.start(MyPatientPhoneFollowupFragment.this.getActivity(), "", patientName, 0, false, patientPhone, true, selectedGroupId);
                dialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed right after the link request starts; the form is opened
                // later, from the request's success callback.
                linkSelectedPatient();
                dialog.dismiss();
            }
        });

        rv_patientinfo.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                tv_sure.setEnabled(true);
                tv_sure.setTextColor(getActivity().getResources().getColor(PatientResources.Color2.textColorBlue));
                // Appends instead of replacing; for example tapping B after the preselected A
                // gives [A, B], and the adapter then leaves only B checked.
                selectedPatients.add(matchedPatients.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Links the last selected patient to the team or doctor and opens the form with that patient's
     * record id once the server answers.
     */
    private void linkSelectedPatient()
    {
        if (selectedPatients == null || selectedPatients.size() <= 0)
        {
            return;
        }

        final String mPatient = selectedPatients.get(selectedPatients.size() - 1).getMpiId();
        LogUtils.i("mPatient++++666" + mPatient);
        // Example: with no team chosen (0) and AppSession.doctorId "1024", the link is made to
        // 1024; any chosen team id is used instead. A non-numeric doctorId would throw from
        // parseInt.
        int groupId = selectedGroupId == 0 ? Integer.parseInt(AppSession.doctorId) : selectedGroupId;
        // The observable is bound to the fragment lifecycle until DESTROY, so callbacks after the
        // fragment is destroyed are dropped.
        HttpClient.getInstance().create(PatientHttpApi.class).addRelationDoctorToPatient(groupId, mPatient)
                .compose(RxTransformers.bindLifecycle(MyPatientPhoneFollowupFragment.this.bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver()
                {

                    @Override
                    public void onError(Throwable e)
                    {
                        // On failure only a toast is shown and the form is not opened, leaving the
                        // doctor on this screen.
                        ToastHolder.ToastUtil.show("关联失败", 1000);

                    }

                    @Override
                    public void onNext(Object res)
                    {
                        handleLinkResult((String) res);
                    }

                    public void handleLinkResult(String result)
                    {
                        // The server result string is not read; success alone leads to the form,
                        // now with the linked patient's id.
                        WriteFormlistActivity.start(MyPatientPhoneFollowupFragment.this.getActivity(), mPatient, patientName, 0, false, patientPhone, true, selectedGroupId);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }



    /**
     * Starts a new lookup with fresh match and selection lists, so state from a previous search
     * does not carry into the next dialog.
     */
    private void searchPatientByPhone()
    {
        matchedPatients = new ArrayList<>();
        selectedPatients = new ArrayList<>();

        FindByMobileAndName cmd = new FindByMobileAndName();
        // Reads the fields again rather than the captured patientPhone and patientName; both
        // follow the same space-stripping, so they agree when called from onClick.
        cmd.mobile = phoneInput.getText().toString().replaceAll(" ", "");
        cmd.patientName = nameInput.getText().toString();
        RequestHelper.request(cmd, new RequestHelper.ObjectSuccessCallback()
        {
            @Override
            public void onSuccess(Serializable result)
            {
                handleMatches((ArrayList<Patient>) result);
            }

            private void handleMatches(ArrayList<Patient> matches)
            {
                if (matches != null && matches.size() > 0)
                {
                    matchedPatients.addAll(matches);
                    // The first match is preselected so that with a single result sure can link it
                    // straight away.
                    selectedPatients.add(matchedPatients.get(0));
                    MyPatientPhoneFollowupFragment.this.showPatientDialog();
                    LogUtils.i("mPatient++++111");
                } else
                {
                    LogUtils.i("mPatient++++222");
                    WriteFormlistActivity.start(MyPatientPhoneFollowupFragment.this.getActivity(), "", patientName, 0, false, patientPhone, true, selectedGroupId);
                }
            }
        }, new RequestHelper.ObjectFailCallback()
        {
            @Override
            public void onFail(int requestFlag, String errorMsg)
            {
                LogUtils.i("mPatient++++333");
                // A failed lookup is treated like no match: the form opens without a linked
                // patient.
                WriteFormlistActivity.start(MyPatientPhoneFollowupFragment.this.getActivity(), "", patientName, 0, false, patientPhone, true, selectedGroupId);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing both fields on each resume runs the text watchers, which disables the next
        // button until new input is valid.
        phoneInput.setText("");
        nameInput.setText("");

        refreshGroupItems();
        Analytics.onEvent(getActivity(),"NRD_Patient_PhoneFollowUpPV");
    }

    /**
     * Called by EventBus on the main thread for any posted String; only the exact value
     * "clearpatientphoneinfo" clears the inputs, and only after bindViews has run.
     */
    public void onEventMainThread(String str)
    {
        if (str.equals("clearpatientphoneinfo") && inputReady == 1)
        {
            phoneInput.setText("");
            nameInput.setText("");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registration is paired with unregister in onDetach so the fragment stops receiving
        // events once detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * One cell of the team grid: the team id sent with the follow-up, its display name and whether
     * it is the highlighted choice.
     */
    public static class GroupItem
    {
        public int groupId;
        public String groupName;
        public boolean selected;
    }

    /**
     * List adapter for the match dialog; it reads the shared match and selection lists and shows
     * check marks only when there is more than one match.
     */
    public class PatientListAdapter extends SysBaseAdapter
    {
        ArrayList<Patient> patients;
        ArrayList<Patient> checkedPatients;

        /**
         * Created with the fragment's activity when the adapter is built, so the adapter must be
         * created while the fragment is attached.
         */
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        public PatientListAdapter(ArrayList<Patient> list, ArrayList<Patient> checklist)
        {
            patients = list;
            checkedPatients = checklist;
        }


        @Override
        public int getCount()
        {
            return patients == null ? 0 : patients.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Unlike getCount, this assumes the list is non-null and the position is in range.
            return patients.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            PatientViewHolder holder;
            try
            {
                // Reused rows keep their view holder in the tag, avoiding repeated findViewById
                // calls.
                if (convertView != null)
                {
                    holder = (PatientViewHolder) convertView.getTag();
                } else
                {
                    holder = new PatientViewHolder();
                    convertView = inflater.inflate(PatientResources.LayoutRes.ngr_patient_item_phonefollowup, null);

                    holder.avatarView = (ImageView) convertView.findViewById(PatientResources.IdRes2.imgPatient);
                    holder.nameView = (TextView) convertView.findViewById(PatientResources.IdRes2.tv_name);
                    holder.sexView = (TextView) convertView.findViewById(PatientResources.IdRes2.tv_sex);
                    holder.ageView = (TextView) convertView.findViewById(PatientResources.IdRes2.tv_age);
                    holder.checkBox = (CheckBox) convertView.findViewById(PatientResources.IdRes2.chbox);

                    convertView.setTag(holder);

                }

                // 只让最后选择的患者保持选中状态
                if (checkedPatients.size() > 1)
                {
                    for (int i = 0; i < checkedPatients.size() - 1; i++)
                    {
                        LogUtils.i("mChecklist++++" + i);
                        checkedPatients.get(i).setCheck(false);
                    }
                    checkedPatients.get(checkedPatients.size() - 1).setCheck(true);
                }
                LogUtils.i("mChecklistsize++++" + checkedPatients.size());

                // The checkbox reflects the Patient object's own flag, which the loop above sets;
                // a reused row is always overwritten, so no stale check carries over.
                if (patients.get(position).isCheck())//当前位置的checkbox是否被点击
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);

                // 当查出来多于一个患者的时需要进行判别
                if (patients.size() > 1)
                    holder.checkBox.setVisibility(View.VISIBLE);
                else
                    holder.checkBox.setVisibility(View.GONE);

                // Sex code "1" picks one default avatar and the male label; every other value,
                // including null, gets the other avatar and the female label.
                if ("1".equals(patients.get(position).getPatientSex()))
                {
                    holder.avatarView.setImageResource(PatientResources.DrawableRes2.ngr_patient_phone_call_patient);
                } else
                {
                    holder.avatarView.setImageResource(PatientResources.DrawableRes2.ngr_patient_phone_call_patient_1);
                }

                // The default avatar is set first so a row without a photo, or one still loading,
                // never shows a previous row's image.
                if (!TextUtils.isEmpty(patients.get(position).getPhoto()))
                {
                    PatientAvatarLoader.loadPatientAvatar(MyPatientPhoneFollowupFragment.this.getActivity(), patients.get(position), holder.avatarView);
                }

                holder.nameView.setText(patients.get(position).getPatientName());

                if ("1".equals(patients.get(position).getPatientSex()))
                {
                    holder.sexView.setText("男");
                } else
                {
                    holder.sexView.setText("女");
                }

                // Age is shown as the number followed by the years suffix, with no formatting or
                // range check.
                holder.ageView.setText(patients.get(position).getAge() + "岁");

            } catch (Exception e)
            {
            }
            return convertView;
        }

        /**
         * Holds the row's child views so a recycled row can be refilled without looking them up
         * again.
         */
        public class PatientViewHolder
        {

            public ImageView avatarView;
            public TextView nameView;
            public TextView sexView;
            public TextView ageView;
            public CheckBox checkBox;
        }
    }

}
