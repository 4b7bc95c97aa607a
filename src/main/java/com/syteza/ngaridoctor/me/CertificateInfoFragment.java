/*
 * Edits the certification details of the Doctor taken from the login info. The name and ID number
 * fields write into it on every keystroke. The hospital, department and title rows open pickers
 * whose choices come back as EventBus events, handled by the onEventMainThread methods. The
 * fragment registers with EventBus when its view is created and unregisters in onDestroy. The
 * department picker opens only after a hospital is set, since it is given doctor.organ.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.user.LoginHospistalActivity;
import com.syteza.ngaridoctor.user.LoginSelectDepartmentActivity;

import de.greenrobot.event.EventBus;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;
import eh.entity.base.Profession;

/**
 * Step 1 of the certification: name, ID number, hospital, department and title, written into
 * the session doctor that step 2 (CertificatePhotoFragment) submits.
 */
public class CertificateInfoFragment extends SysFragment {
    private Doctor doctor;
    private TextView organText, departmentText, proTitleText;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_certificate_info_shell;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The chain assumes login info that holds a doctor; a missing link throws
        // NullPointerException here.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        EditText nameEdit = (EditText) view.findViewById(R.id.name);
        EditText idNumberEdit = (EditText) view.findViewById(R.id.idcardNo);
        organText = (TextView) view.findViewById(R.id.hospital);
        departmentText = (TextView) view.findViewById(R.id.zhuanke);
        proTitleText = (TextView) view.findViewById(R.id.zhichen);
        nameEdit.setText(doctor.getName());
        idNumberEdit.setText(doctor.idNumber);
        organText.setText(doctor.organText);
        departmentText.setText(doctor.departmentText);
        proTitleText.setText(doctor.proTitleText);
        // Each keystroke writes straight into doctor, so this fragment needs no separate save step
        // for these fields.
        nameEdit.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                doctor.setName(s.toString());
            }
        });
        idNumberEdit.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                doctor.setIdNumber(s.toString());
            }
        });
        setClickableItems(R.id.hospital, R.id.zhuanke, R.id.zhichen);
        // onCreateView can run again while the fragment lives on, and EventBus throws if a
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hospital) {
            LoginHospistalActivity.start(getActivity(), true);
        } else if (v.getId() == R.id.zhuanke && doctor.organ != null) {
            LoginSelectDepartmentActivity.start(getActivity(), doctor.organ);
        } else if (v.getId() == R.id.zhichen) {
            // The class name is passed as a tag, so the InfoTextEvent that comes back can be
            // matched in onEventMainThread.
            EditProtitleActivity.start(getActivity(), CertificateInfoFragment.class.getName(), AppSession.doctor.loginId);
        }
    }

    /**
     * Keeps the organ's id and name and shows the name; the department already chosen is left as
     * it was.
     */
    public void onEventMainThread(Organ organ) {
        doctor.setOrgan(organ.getOrganId());
        doctor.setOrganText(organ.getName());
        organText.setText(organ.getName());
    }

    public void onEventMainThread(Profession profession) {
        doctor.organProfession = profession.id;
        doctor.organProfessionText = profession.name;
        departmentText.setText(profession.name);
    }

    /**
     * Ignores title events tagged for other screens; getMsg is stored as the title value and
     * getMsg1 as the shown text.
     */
    public void onEventMainThread(InfoTextEvent event) {
        if (CertificateInfoFragment.class.getName().equals(event.getClassName())) {
            doctor.setProTitle(event.getMsg());
            doctor.setProTitleText(event.getMsg1());
            proTitleText.setText(event.getMsg1());
        }
    }

    /**
     * Empty before-change and on-change callbacks let each watcher above implement
     * afterTextChanged only.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
