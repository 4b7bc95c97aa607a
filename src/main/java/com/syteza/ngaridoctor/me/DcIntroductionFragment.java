/*
 * Inflates the doctor introduction layout and binds its photo, name, title, profession, organ,
 * mark, rating and group views. Views are only looked up in onCreateView. A tap handled by onClick
 * opens DoctorDetailActivity with doctor and doctorList, and nothing happens while doctor is null.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;

import java.util.List;

/**
 * 个人 医生资料介绍页
 */
public class DcIntroductionFragment extends SysFragment {

    private View rootView;
    private CircleImageView photoView;
    private LinearLayout groupLayout;
    private TextView nameText, titleText, professionText, organText, markText;
    private SimpleRatingBar ratingBar;
    private Doctor doctor;
    /**
     * Raw List passed along with doctor to DoctorDetailActivity.
     */
    private List doctorList;

    /*
     * 参数包装类
     */
    public static class DcIntroductionParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
    }

    @Override
    protected void init(Object param) {
        // layoutId is stored here, but getLayoutResource below returns
        // fragment_doctor_introduction whatever the param holds.
        DcIntroductionParam dcParam = (DcIntroductionParam) param;
        this.layoutId = dcParam.getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        photoView = (CircleImageView) rootView.findViewById(R.id.photo);
        nameText = (TextView) rootView.findViewById(R.id.name);
        titleText = (TextView) rootView.findViewById(R.id.title);
        professionText = (TextView) rootView.findViewById(R.id.profession);
        organText = (TextView) rootView.findViewById(R.id.organ);
        markText = (TextView) rootView.findViewById(R.id.tv_mark);
        ratingBar = (SimpleRatingBar) rootView.findViewById(R.id.rb_mark);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.group);
        // Registers the root view so that taps reach onClick.
        setClickableItems(rootView);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_doctor_introduction;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without a doctor there is nothing to open, so the tap is ignored.
        if (doctor != null) {
            DoctorDetailActivity.start(mActivity, doctor, doctorList);
        }
    }

}
