/*
 * Popup offering two examination entry buttons and a cancel button for one patient, shown only
 * after the doctor's lab permission is checked. A caller creates it with newInstance, attaches the
 * patient with setPatient, then calls checkPermissionAndShow. That call fetches the doctor's
 * consult settings and shows the window when checkLabPermissions is set or when the request fails.
 * Each entry button runs the filing check for FilingType.EXAMINE and, once verified, routes to a
 * hospital list with the patient as a serializable extra.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.popup.BasePopWindow;
import com.syteza.ngaridoctor.publicmodule.permission.FilingType;
import com.syteza.ngaridoctor.publicmodule.permission.RecipePermissionUtil;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;
import eh.entity.mpi.Patient;

public class ExamNavPopWindow extends BasePopWindow implements View.OnClickListener {

    private TextView examView;
    private TextView testView;
    private TextView cancelView;
    /**
     * Must be set through setPatient before an entry button is tapped, because both routes pass
     * this reference as the "patient" extra.
     */
    private Patient patient;

    public static synchronized ExamNavPopWindow newInstance() {
        return new ExamNavPopWindow();
    }

    /**
     * Marks the caller's own patient object as checked and returns this for chaining. A null
     * patient throws NullPointerException.
     */
    public ExamNavPopWindow setPatient(Patient patient) {
        this.patient = patient;
        this.patient.setCheck(true);
        return this;
    }

    /**
     * Binds to whichever activity ActivityNavigator reports as current at construction.
     * checkPermissionAndShow later casts it to SysFragmentActivity.
     */
    private ExamNavPopWindow() {
        super(ActivityNavigator.getCurrentActivity(), AppResources.layout.view_examnav_popwindow);
    }

    @Override
    protected void initView() {
        // -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT, giving a full-width
        // window of content height.
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                onPopDismiss();

            }
        });
        examView = (TextView) findViewById(AppResources.id.tv_exam);
        testView = (TextView) findViewById(AppResources.id.tv_test);
        cancelView = (TextView) findViewById(AppResources.id.tv_cancel);
        examView.setOnClickListener(this);
        testView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        if (viewId == AppResources.id.tv_exam) {
            // Both entries use the same EXAMINE filing type and differ only in route. Navigation
            // happens only when the callback reports the filing verified.
            RecipePermissionUtil.checkFiling(activity, FilingType.EXAMINE, new RecipePermissionUtil.FilingCallback() {

                @Override
                public void onFilingVerified() {
                    ARouter.getInstance().build("/examine/hospitallist").withSerializable("patient", patient).navigation(activity);
                }
            });
        } else if (viewId == AppResources.id.tv_test) {
            RecipePermissionUtil.checkFiling(activity, FilingType.EXAMINE, new RecipePermissionUtil.FilingCallback() {

                @Override
                public void onFilingVerified() {
                    ARouter.getInstance().build("/examine/testhospitallist").withSerializable("patient", patient).navigation(activity);
                }
            });
        } else if (viewId != AppResources.id.tv_cancel) {
        }
        // Runs for every click, so the window closes right after the filing check starts,
        // whichever button was pressed.
        dismiss();

    }

    public void checkPermissionAndShow() {
        // The request is bound to the activity until DESTROY, so a result arriving after
        // destruction does not show the window.
        HttpClient.getInstance().create(ConsultRpcApi.class).getBeanByDoctorId(AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(((SysFragmentActivity) activity).bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object response) {
                        handleConsultSet((ConsultSet) response);
                    }

                    public void handleConsultSet(ConsultSet set) {
                        if (set.checkLabPermissions) {
                            ExamNavPopWindow.super.show();
                        } else {
                            ToastHolder.ToastUtil.show("您当前没有处置该业务的权限，如有需要请联系客服。");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed permission lookup still shows the window, so network errors do
                        // not block the entry points.
                        ExamNavPopWindow.super.show();
                    }
                });
    }

    @Override
    protected void initData() {

    }

}
