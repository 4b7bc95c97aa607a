/*
 * Shows a paged, swipe-refreshable list of the session doctor's history patients, expanding each
 * server record into several display rows. createRequest builds the query, parseList2 flattens
 * every returned FindConcernPatientItem into typed AddPatientItem rows, and createAdapter binds
 * those rows to six layouts and routes taps on their child views. Follow taps are passed to the
 * hosting activity through a cast to AddPatientActivity, so this fragment must be attached to that
 * activity for following to work.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindHistoryPatientsForDoctor;
import com.syteza.ngaridoctor.patient.data.AddPaitentAdapter;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: history patients fragment in AddPatientActivity
 */

public class HistoryPatientFragment extends SysListFragment<AddPatientItem> {

    /**
     * Query for one page: the session's doctor id, with the paging value i stored as the start
     * field.
     */
    @Override
    protected BaseRequest createRequest(int i) {
        FindHistoryPatientsForDoctor findHistoryPatientsForDoctor = new FindHistoryPatientsForDoctor();
        findHistoryPatientsForDoctor.doctorId = AppSession.doctorId;
        findHistoryPatientsForDoctor.start = i;
        return findHistoryPatientsForDoctor;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshHandler is only used after super.onActivityCreated has run; it then gets space_20
        // padding on the left and right plus the window background colour.
        refreshHandler.getRecyclerView().setPadding(getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_20), 0, getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_20), 0);
        refreshHandler.getRecyclerView().setBackgroundColor(getResources().getColor(PatientResources.Color2.ngr_windowBackground));
        // The first page is requested explicitly once the list view has been styled.
        loadNextPage();
    }

    @Override
    public List<AddPatientItem> parseList2(Object o) {
        // The response is cast unchecked to a list of FindConcernPatientItem; a null response
        // becomes an empty list, so the method returns no rows instead of throwing.
        ArrayList<FindConcernPatientItem> mModels = (ArrayList<FindConcernPatientItem>) o;
        if (mModels == null) {
            mModels = new ArrayList<>();
        }
        // Rows for each patient are appended in a fixed order: Detail, then Images if present,
        // then one row per business entry, then BottomCornorView. For example, a patient with 3
        // otherDocIds and 2 business entries yields 1 + 1 + 2 + 1 = 5 rows.
        ArrayList<AddPatientItem> shouldAdds = new ArrayList<>();
        for (FindConcernPatientItem model : mModels) {
            AddPatientItem item = new AddPatientItem();
            item.mType = AddPatientItem.ItemType.Detail;
            item.mPatient = model.patientInfo;
            // isScanType is true only when the obtain type is exactly 2; every other value leaves
            // it false.
            if (item.mPatient.getObtainType() == 2) {
                item.isScanType = true;
            } else {
                item.isScanType = false;
            }
            shouldAdds.add(item);
            // All image ids of a patient go into a single Images row, which is added only when
            // otherDocIds is non-empty.
            if (CollectionUtils.isNotEmpty(model.otherDocIds)) {
                AddPatientItem imagesItem = new AddPatientItem();
                imagesItem.mPatient = model.patientInfo;
                imagesItem.mType = AddPatientItem.ItemType.Images;
                imagesItem.urls = new ArrayList<String>();
                for (Integer url : model.otherDocIds) {
                    // Each URL is Config.pushHost, then the id, then the RawImage size suffix,
                    // joined with no separator added.
                    String mUrl = Config.pushHost + url + SysImageSizeConfig.RawImage.toString();
                    imagesItem.urls.add(mUrl);
                }

                shouldAdds.add(imagesItem);
            }

            if (CollectionUtils.isNotEmpty(model.busList)) {
                for (BussItem bussItem : model.busList) {
                    // busType picks the row shape: 10 and 11 become AppointNoHospital rows, 12
                    // becomes an AppointOther row, and any other value becomes a generic Buss row.
                    switch (bussItem.busType) {
                        // For type 11 the doctor name is shown on its own, with no department.
                        case 11: {
                            AddPatientItem addPatientItem = new AddPatientItem();
                            addPatientItem.mPatient = model.patientInfo;
                            addPatientItem.mType = AddPatientItem.ItemType.AppointNoHospital;
                            addPatientItem.title = bussItem.busName;
                            addPatientItem.doctorName = bussItem.docName;
                            addPatientItem.treatmentDate = bussItem.workDate;
                            addPatientItem.requestDate = bussItem.requestDate;
                            shouldAdds.add(addPatientItem);
                            break;
                        }
                        case 10: {
                            AddPatientItem addPatientItem = new AddPatientItem();
                            addPatientItem.mPatient = model.patientInfo;
                            addPatientItem.mType = AddPatientItem.ItemType.AppointNoHospital;
                            addPatientItem.title = bussItem.busName;
                            // Only busType 10 reaches this branch, so the doctor and department
                            // names are joined with two spaces.
                            if (bussItem.busType == 10) {
                                addPatientItem.doctorName = bussItem.docName + "  " + bussItem.departName;
                            } else {
                                addPatientItem.doctorName = bussItem.docName;
                            }
                            addPatientItem.treatmentDate = bussItem.workDate;
                            addPatientItem.requestDate = bussItem.requestDate;
                            shouldAdds.add(addPatientItem);
                            break;
                        }
                        // Type 12 also copies the organisation name into hospital and joins the
                        // doctor and department names with two spaces.
                        case 12: {
                            AddPatientItem addPatientItem = new AddPatientItem();
                            addPatientItem.mPatient = model.patientInfo;
                            addPatientItem.mType = AddPatientItem.ItemType.AppointOther;
                            addPatientItem.title = bussItem.busName;
                            addPatientItem.treatmentDate = bussItem.workDate;
                            addPatientItem.requestDate = bussItem.requestDate;
                            addPatientItem.hospital = bussItem.organName;
                            addPatientItem.doctorName = bussItem.docName + "  " + bussItem.departName;
                            shouldAdds.add(addPatientItem);
                            break;
                        }
                        // Unknown types fall back here and carry the patient condition as content;
                        // workDate is not copied for these rows.
                        default: {
                            AddPatientItem addPatientItem = new AddPatientItem();
                            addPatientItem.mPatient = model.patientInfo;
                            addPatientItem.mType = AddPatientItem.ItemType.Buss;
                            addPatientItem.title = bussItem.busName;
                            addPatientItem.content = bussItem.patientCondition;
                            addPatientItem.requestDate = bussItem.requestDate;
                            shouldAdds.add(addPatientItem);
                        }
                    }
                }
            }

            // The closing row is added even when a patient has no images and no business, so each
            // patient produces at least two rows.
            AddPatientItem bottomItem = new AddPatientItem();
            bottomItem.mType = AddPatientItem.ItemType.BottomCornorView;
            bottomItem.mPatient = model.patientInfo;
            shouldAdds.add(bottomItem);
        }

        return shouldAdds;
    }

    @Override
    public BaseRecyclerViewAdapter<AddPatientItem> createAdapter(List<AddPatientItem> list) {
        // Six layout ids, passed to AddPaitentAdapter in this order.
        ArrayList<Integer> res = new ArrayList<>();
        res.add(PatientResources.LayoutRes.ngr_patient_item_follow_patientdetail_layout);
        res.add(PatientResources.LayoutRes.ngr_patient_item_follow_imgs);
        res.add(PatientResources.LayoutRes.ngr_patient_item_follow_buss);
        res.add(PatientResources.LayoutRes.ngr_patient_item_follow_buss_appoint);
        res.add(PatientResources.LayoutRes.ngr_patient_item_follow_buss_clinicappoint);
        res.add(PatientResources.LayoutRes.ngr_patient_view_bottom_cornor_new);
        AddPaitentAdapter adapter = new AddPaitentAdapter(list, res);
        Class curClass = this.getClass();
        LogUtils.i("curClass+++++" + curClass);
        // The comparison is on the exact class, so a subclass of this fragment gets no header.
        if (curClass == HistoryPatientFragment.class) {
            // The header is a plain TextView with fixed text, a space_10 top padding read through
            // the application context, and the window background colour.
            TextView headerView = new TextView(getActivity());
            headerView.setText("以下患者与您有业务往来");
            headerView.setPadding(0, AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelOffset(PatientResources.DimenRes.space_10), 0, 0);
            headerView.setBackgroundColor(getResources().getColor(PatientResources.Color2.ngr_windowBackground));
            adapter.addHeader(headerView);
            adapter.getHeaderView(1);
        }
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, Object o) {
                handleItemClick(view, postion, (AddPatientItem) o);
            }


            // Dispatches on the id of the tapped child view; item is the AddPatientItem bound to
            // that row.
            public void handleItemClick(View view, int position, AddPatientItem item) {
                int id = view.getId();
                if (id == PatientResources.IdRes2.ll_guanzhu) {
                    // The follow view is hidden at once, whatever the relation flag; the host
                    // activity is asked to follow only when the patient's relation flag is false.
                    view.findViewById(PatientResources.IdRes2.ll_guanzhu).setVisibility(View.GONE);
                    if (!item.mPatient.getRelationFlag()) {
                        ((AddPatientActivity) getActivity()).followPatient(item.mPatient);
                    }
                } else if (id == PatientResources.IdRes2.img_0 || id == PatientResources.IdRes2.img_1 || id == PatientResources.IdRes2.img_2 || id == PatientResources.IdRes2.img_3) {
                    // Image views carry their URL as the view tag, and an untagged image is
                    // ignored. A tagged one is shown large through EaseShowBigImageActivity.
                    if (view.getTag() != null) {
                        EaseShowBigImageActivity.startActivity((ImageView) view, getActivity(), (String) view.getTag());
                    }
                } else if (id == PatientResources.IdRes2.list_item) {
                    // Only Detail rows react to a whole-row tap. They navigate by ARouter to the
                    // "/emr/main" path, passing the patient as a serializable extra named
                    // "patient".
                    if (item.mType == AddPatientItem.ItemType.Detail) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/main")
                                .withSerializable("patient", item.mPatient)
                                .navigation(mActivity);
                    }

                } else if (id == PatientResources.IdRes2.tv_follow) {
                }
            }


        });
        return adapter;
    }

    @Override
    public void bindHintView(HintViewFramelayout hint) {
        hint.setRetryListener((View.OnClickListener) null);
    }


    /**
     * Together with isSwipeEnabled and isPageable, these settings make a list with no dividers
     * that supports swipe refresh and loading further pages.
     */
    @Override
    public boolean isDividerEnabled() {

        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isPageable() {
        return true;
    }


}
