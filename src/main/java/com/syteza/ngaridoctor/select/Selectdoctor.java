package com.syteza.ngaridoctor.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SelectDoctorDestroyModel;
import com.syteza.ngaridoctor.nnzhys.R;

import de.greenrobot.event.EventBus;

/**
 * Start of the doctor selection for a business type (KEY_DATA_INTEGER: 1 transfer, 4 appointment):
 * search by name or speciality, the doctor's own hospital, or another hospital. The pick itself is
 * reported by the list screens through DoctorSelectListener; leaving here posts
 * SelectDoctorDestroyModel.
 */
@Route(path = "/select/main")
public class Selectdoctor extends SysFragmentActivity {

    private int bussType;

    @Override
    public void resloveIntent(Intent intent) {
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_selectdoctor);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_selectdoctor_transfer));
        setClickableItems(R.id.tv_search, R.id.ll_myhospital, R.id.ll_hospitals);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search) {
            SearchDoctorActivity.start(this, bussType);
        } else if (id == R.id.ll_myhospital) {
            ARouter.getInstance().build("/select/departlist").withInt("KEY_DATA_INTEGER", bussType)
                    .withInt("organId", AppSession.doctor.getOrgan()).navigation(this);
        } else if (id == R.id.ll_hospitals) {
            ARouter.getInstance().build("/select/hospitallist").withInt("KEY_DATA_INTEGER", bussType).navigation(this);
        }
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new SelectDoctorDestroyModel());
        super.onBackPressed();
    }
}
