/*
 * Doctor certification screen with two steps, info and photo, hosted as fragments in one
 * container. onCreate checks login, sets the layout and fetches the doctor's certificate record.
 * When that reply arrives, the fetched doctor replaces the session copy, and the info fragment is
 * shown. The next and previous buttons swap between the fragments with switchFragment and toggle
 * the bottom controls. showExample opens an overlay with a flip-page view of a sample image, which
 * a tap on the overlay hides.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.filppage.SysFlipPageView;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

@Route(path = "/user/certificate")
public class CertificateActivity extends SysFragmentActivity {
    private LinearLayout submitInfoLayout;
    HintViewFramelayout hintView;
    private TextView nextStepView;
    private TextView upStepView;
    private TextView submitInfoView;
    private RelativeLayout exampleLayout;
    private CertificatePhotoFragment photoFragment;
    private CertificateInfoFragment infoFragment;
    private Doctor doctor;

    private SysFlipPageView flipPageView;

    public static void start(Context context) {
        Intent intent = new Intent(context, CertificateActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a failed login check the method returns before setContentView, so no views are bound
        // and no request is sent.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentView(R.layout.activity_certificate_main);
        initViews();
        loadCertificate();
    }

    private void loadCertificate() {
        // The dialog is dismissed in both the success and the failure callbacks below.
        LoadingDialog.show(this);
        // AppSession.doctorId is a string, so a non-numeric value throws NumberFormatException
        // here.
        DoctorCertificateRequest request = new DoctorCertificateRequest(this.getActivity(), Integer.parseInt(AppSession.doctorId));
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                ObjectMapper objectMapper = Config.jsonMapper;
                try {
                    GetByDoctorIdResponse getByDoctorIdResponse = objectMapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                    // The fetched record takes the department of the doctor already in the session
                    // before it replaces that doctor, so every later read of the session doctor
                    // sees the fresh data with the old department.
                    doctor = getByDoctorIdResponse.getBody().doctor;
                    doctor.setDepartment(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().department);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);
                    // The first step appears only after a successful parse; any exception is
                    // caught below and leaves the container empty.
                    switchFragment(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorId, String message) {
                LoadingDialog.dismiss();
            }
        });
        request.execute();

    }


    private void initViews() {
        hintView = (HintViewFramelayout) findViewById(R.id.hintView);
        submitInfoLayout = (LinearLayout) findViewById(R.id.ll_submit_info);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        upStepView = (TextView) findViewById(R.id.tv_up_step);
        submitInfoView = (TextView) findViewById(R.id.tv_submit_info);
        exampleLayout = (RelativeLayout) findViewById(R.id.example_layout);
        flipPageView = (SysFlipPageView) mFragmentManager.findFragmentById(R.id.flippage_fragment);
        // Taps on these views are routed to onClick.
        setClickableItems(new int[]{R.id.example_layout, R.id.tv_next_step});
    }

    /**
     * Index 1, 2 or 3 picks one sample image for the middle row; any other index leaves that row's
     * single entry null, and the top and bottom rows always hold one null entry.
     */
    public void showExample(int index) {
        exampleLayout.setVisibility(View.VISIBLE);
        String[] top = new String[1];
        String[] middle = new String[1];
        String[] bottom = new String[1];
        if (index == 1) {
            middle[0] = "assets/example/2.png";
        } else if (index == 2) {
            middle[0] = "assets/example/3.png";
        } else if (index == 3) {
            middle[0] = "assets/example/5.png";
        }

        flipPageView.setTopImages(top);
        flipPageView.setMiddleImages(middle);
        flipPageView.setBottomImages(bottom);
        // Looping is turned off, and refresh applies the new image arrays.
        flipPageView.setLoop(false);
        flipPageView.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * 切换到某个Fragment
     */
    public void switchFragment(int step) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (step) {
            case 1:
                if (infoFragment == null) {
                    infoFragment = new CertificateInfoFragment();
                }
                if (photoFragment != null) {
                    fragmentTransaction.hide(photoFragment);
                }
                // A fragment is added to the container only once, and later switches just show it
                // again, so its view state is kept between steps.
                if (!infoFragment.isAdded()) {
                    fragmentTransaction.add(R.id.id_content, infoFragment);
                } else {
                    fragmentTransaction.show(infoFragment);
                }
                break;
            case 2:
                if (photoFragment == null) {
                    photoFragment = new CertificatePhotoFragment();
                }
                if (infoFragment != null) {
                    fragmentTransaction.hide(infoFragment);
                }
                if (!photoFragment.isAdded()) {
                    fragmentTransaction.add(R.id.id_content, photoFragment);
                } else {
                    fragmentTransaction.show(photoFragment);
                }
                break;
        }
        // This commit goes through even after the activity has saved its state, which can happen
        // when it is called from the async reply; the cost is that this change may be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            finish();
        }
        // Going back shows the next button again, hides the submit row and returns to the info
        // step.
        if (id == R.id.tv_up_step) {
            nextStepView.setVisibility(View.VISIBLE);
            submitInfoLayout.setVisibility(View.GONE);
            switchFragment(1);
        }
        // Going forward does the reverse: it hides the next button, shows the submit row and opens
        // the photo step.
        if (id == R.id.tv_next_step) {
            nextStepView.setVisibility(View.GONE);
            submitInfoLayout.setVisibility(View.VISIBLE);
            switchFragment(2);
        }
        // A tap anywhere on the example overlay closes it.
        if (id == R.id.example_layout) {
            exampleLayout.setVisibility(View.GONE);
        }

    }
}
