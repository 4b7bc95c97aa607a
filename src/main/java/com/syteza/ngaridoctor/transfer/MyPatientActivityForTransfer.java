/*
 * Shows the doctor's patient label groups in a RecyclerView and opens the patient list of the
 * tapped label. onCreate sets up the title, search and back buttons, registers with EventBus and
 * starts one label request. The request is bound to the activity lifecycle until DESTROY, and the
 * response either hides the list when there are no labels or builds a new adapter from the label
 * list. Each row shows the label name, its patient count and a badge chosen by the label type.
 * EventBus registration in onCreate is matched by unregistration in onDestroy.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.transfer.http.TransferApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

@Route(path = "/transfer/mypatientactivityforzhuanzhen")
public class MyPatientActivityForTransfer extends SysFragmentActivity {
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every showLabels call, so each response replaces the previous adapter.
     */
    BaseRecyclerViewAdapter<LabelGroup.LableInfo> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_mypatientfortransfer);
        ((TextView) findViewById(AppResources.IdRes2.lblcenter)).setText("我的患者");
        // Registers this activity on the bus; onEventMainThread below is the handler for Patient
        // events, and onDestroy undoes the registration.
        EventBus.getDefault().register(this);
        recyclerView = (RecyclerView) findViewById(AppResources.IdRes2.recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        findViewById(AppResources.IdRes2.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        findViewById(AppResources.IdRes2.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadLabels();

    }


    /*
     * 回退操作，关闭当前界面
     */
    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives Patient events on the main thread; the body takes no action on them.
     */
    public void onEventMainThread(Patient p) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadLabels() {
        // Queries the label groups for the logged-in doctor; bindUntilEvent(DESTROY) ends the
        // subscription when the activity is destroyed, so a late reply is not delivered to a
        // closed screen.
        HttpClient.getInstance().create(TransferApi.class).queryLabelGroup(AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Each emitted item is cast to LabelGroup, so the API must emit that type.
                onLabelGroup((LabelGroup) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void onLabelGroup(LabelGroup labelGroup) {
                // A count of zero hides the list entirely and builds no adapter.
                if (labelGroup.labelCount == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    showLabels(labelGroup);
                }
            }
        });
    }

    private void showLabels(LabelGroup labelGroup) {
        // The same list, holding only list_item_patient, is returned from bindDataToView for every
        // row.
        final ArrayList viewIds = new ArrayList<>();
        viewIds.add(AppResources.IdRes2.list_item_patient);
        adapter = new BaseRecyclerViewAdapter<LabelGroup.LableInfo>(labelGroup.list, AppResources.LayoutRes.ngr_appoint_item_lablehome) {
            @Override
            public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH holder, int byPosition, LabelGroup.LableInfo o) {
                LabelGroup.LableInfo lableInfo = o;
                TextView label = (TextView) holder.getView(AppResources.IdRes2.tv_tagname);
                TextView labeleName = (TextView) holder.getView(AppResources.IdRes2.tv_tagfirst);

                TextView num = (TextView) holder.getView(AppResources.IdRes2.tv_num);

                // The count is shown as the label's num in a "共…人" text.
                num.setText("共" + lableInfo.num + "人");

                label.setText(lableInfo.labelName);
                // Types 0, 1, 2 and 4 each get their own badge image with no text; any other type
                // falls through to a letter badge.
                if (lableInfo.type == 0) {
                    labeleName.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_quanbuhuanzhe);
                    labeleName.setText("");
                } else if (lableInfo.type == 1) {
                    labeleName.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_qianyuehuanzhe);
                    labeleName.setText("");
                } else if (lableInfo.type == 2) {
                    labeleName.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_yuanjiao1);
                    labeleName.setText("");
                } else if (lableInfo.type == 4) {
                    labeleName.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_servicepack);
                    labeleName.setText("");
                } else {
                    // Shows the first character of the label name, so the name must not be empty
                    // for these types.
                    labeleName.setText(lableInfo.labelName.substring(0, 1));
                    labeleName.setBackgroundResource(AppResources.DrawableRes2.ngr_appoint_yuanjiao);
                }

                return viewIds;
            }

        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The layout manager is set only here, after labels arrive, as a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int byPosition, Object o) {
                onLabelClick(itemView, byPosition, (LabelGroup.LableInfo) o);
            }

            public void onLabelClick(View itemView, int byPosition, LabelGroup.LableInfo lableInfo) {
                // Passes the tapped label's type, name and id on to the patient list screen for
                // that label.
                PatientListForTransferActivity.start(MyPatientActivityForTransfer.this, lableInfo.type, lableInfo.labelName, lableInfo.labelId);
            }
        });
    }

    private void openSearch() {
        // Opens patient search with type 0, patient info off, and both confirm-patient selection
        // and needFollow turned on.
        ARouter.getInstance().build("/patient/searchpatient")
                .withInt("type", Integer.valueOf(0))
                .withBoolean("isGoPatientInfo", Boolean.valueOf(false))
                .withBoolean("chooseForConfirmpatient", Boolean.valueOf(true))
                .withBoolean("needFollow", Boolean.valueOf(true))
                .navigation(getActivity());
    }

    @Override
    public void handle(View v, Object eventType) {

    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }
}
