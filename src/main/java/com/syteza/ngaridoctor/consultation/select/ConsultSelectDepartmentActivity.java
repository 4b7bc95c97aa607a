/*
 * Lists the valid departments of an organ and acts on the tapped one. The organ defaults to the
 * logged-in doctor's when the Intent carries none. If a routePath extra is present, the tapped
 * department goes to the SelectDepartmentConsumerService found at that route, and the page closes.
 * Otherwise it opens the department's doctor list, forwarding the consult type and badge flag, and
 * stays open. The departments list and the adapter rows share positions.
 */
package com.syteza.ngaridoctor.consultation.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.moduleservice.SelectDepartmentConsumerService;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Department;

import java.util.ArrayList;

/**
 * 会诊选科室：列出机构的有效科室，点选后打开该科室的医生列表（选中的医生经 DoctorSelectListener 回到发起页）。
 */
@Route(path = "/consult/departlist")
public class ConsultSelectDepartmentActivity extends SysFragmentActivity {

    /**
     * 打开选科室的流程
     */
    public enum SearchFrom {
        /**
         * Written as the searchFrom extra by launch.
         */
        CLINICONSULT,
        ORDINARYCONSULT
    }

    /**
     * Read as -1 when the extra is missing; onCreate then replaces it with the logged-in doctor's
     * organ.
     */
    private int organId;
    /**
     * Defaults to 2; passed on to the doctor list or to the route consumer.
     */
    private int consultType;
    /**
     * Forwarded unchanged to the doctor list page.
     */
    private boolean isHideBadge;
    /**
     * When non-null, replaces the page header text.
     */
    private String title;
    /**
     * 选中科室后交给的 SelectDepartmentConsumerService 路由；没有时打开该科室的会诊医生列表
     */
    private String routePath;
    /**
     * Index-aligned with the adapter rows, which onItemClick relies on.
     */
    private final ArrayList<Department> departments = new ArrayList<>();
    private ListView listView;

    /**
     * Puts no routePath, so pages opened this way always take the doctor-list branch.
     */
    public static void launch(Context context, int organId, int consultType, SearchFrom searchFrom, boolean isHideBadge, String title) {
        Intent intent = new Intent(context, ConsultSelectDepartmentActivity.class);
        intent.putExtra("organId", organId);
        intent.putExtra("KEY_DATA_INTEGER", consultType);
        intent.putExtra("searchFrom", searchFrom);
        intent.putExtra("isHideBadge", isHideBadge);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Unboxes organId, so it must be non-null.
     */
    public static void start(Context context, Integer organId, int consultType, SearchFrom searchFrom, boolean isHideBadge, String title) {
        launch(context, organId.intValue(), consultType, searchFrom, isHideBadge, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_doctor_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        // Runs after resloveIntent has stored the extra, so -1 here means no organ was passed.
        if (organId == -1) {
            organId = AppSession.doctor.getOrgan().intValue();
        }
        // Keeps the layout's own header when no title was passed.
        if (title != null) {
            ((TextView) findViewById(AppResources.id.title)).setText(title);
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setOnItemClickListener(this);
        setClickableItems(new int[]{AppResources.id.left});
        // Loads the departments once per creation and appends them in server order, so a row
        // position indexes the departments list.
        HttpClient.getInstance().create(DoctorRpcApi.class).findValidDepartmentOrgan(organId, AppSession.doctor.getDoctorId().intValue(), 0, 1)
                .compose(RxTransformers.<ArrayList<Department>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Department>>() {
                    @Override
                    public void onNext(ArrayList<Department> list) {
                        ArrayList<String> names = new ArrayList<>();
                        for (Department d : list) {
                            departments.add(d);
                            names.add(d.getName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(ConsultSelectDepartmentActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    @Override
    public void resloveIntent(Intent intent) {
        organId = intent.getIntExtra("organId", -1);
        consultType = intent.getIntExtra("KEY_DATA_INTEGER", 2);
        isHideBadge = intent.getBooleanExtra("isHideBadge", false);
        title = intent.getStringExtra("title");
        // Set only by callers that put this extra themselves; launch and start never do.
        routePath = intent.getStringExtra("routePath");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (routePath != null) {
            // 由调用方指定的选科室后续（如讨论组的可勾选医生列表），选过即关闭
            ((SelectDepartmentConsumerService) ARouter.getInstance().build(routePath).navigation())
                    .onDepartmentSelected(this, departments.get(position), consultType);
            finish();
            return;
        }
        // Opens the chosen department's doctor list; the doctor picked there reaches the request
        // page through DoctorSelectListener, and this page stays open.
        ARouter.getInstance().build("/consult/doctorlistfordepart")
                .withSerializable("KEY_DATA_SERIALIZABLE", departments.get(position))
                .withInt("KEY_DATA_INTEGER", consultType)
                .withBoolean("isHideBadge", isHideBadge)
                .navigation(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is clickable, so any click closes the page.
        finish();
    }
}
