/*
 * Lets the doctor pick departments of one organ in a multi-choice list. onCreate fetches the
 * organ's valid departments, and showDepartments turns them into DicBean rows in dics and checks
 * any whose id matches one passed in. Confirm posts one DicBean whose datas holds the checked rows
 * in list order over EventBus; every click, confirm or back, then closes the page.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.bean.DicBean;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.base.Department;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 期望科室（多选）：列出机构的有效科室，确定后把选中的科室作为 DicBean.datas 发回。
 */
public class ConsultationExpectDicListActivity extends SysFragmentActivity {
    /**
     * Earlier choice from the caller; may be null, and is used only to pre-check rows.
     */
    private ArrayList<DicBean> selected;
    private int organId;
    /**
     * Index-aligned with the list rows, which confirm relies on when reading checked positions.
     */
    private final ArrayList<DicBean> dics = new ArrayList<>();
    private ListView listView;

    public static void start(Context context, ArrayList<DicBean> selected, Integer organId) {
        Intent intent = new Intent(context, ConsultationExpectDicListActivity.class);
        intent.putExtra("data", (Serializable) selected);
        // A null organId throws here on unboxing.
        intent.putExtra("organId", organId.intValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_expect_dic_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.btn_confirm});
        HttpClient.getInstance().create(DoctorRpcApi.class).findValidDepartmentOrgan(organId, AppSession.doctor.getDoctorId().intValue(), 0, 1)
                .compose(RxTransformers.<ArrayList<Department>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Department>>() {
                    @Override
                    public void onNext(ArrayList<Department> departments) {
                        showDepartments(departments);
                    }
                });
    }

    private void showDepartments(ArrayList<Department> departments) {
        ArrayList<String> names = new ArrayList<>();
        for (Department d : departments) {
            DicBean dic = new DicBean();
            // Stored as a string so it can be compared with the ids in selected using equals.
            dic.id = String.valueOf(d.getDeptId());
            dic.name = d.getName();
            dics.add(dic);
            names.add(dic.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Matching is by id alone. Example: a selected entry with id "3" checks the row for deptId
        // 3; a selected id missing from this list checks nothing and is dropped from the next
        // result.
        if (selected != null) {
            for (int i = 0; i < dics.size(); i++) {
                for (DicBean s : selected) {
                    if (dics.get(i).id.equals(s.id)) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        selected = (ArrayList<DicBean>) intent.getSerializableExtra("data");
        organId = intent.getIntExtra("organId", -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.btn_confirm) {
            // The posted bean carries only datas; with nothing checked datas is an empty list, not
            // null.
            DicBean result = new DicBean();
            result.datas = new ArrayList<>();
            for (int i = 0; i < dics.size(); i++) {
                if (listView.isItemChecked(i)) {
                    result.datas.add(dics.get(i));
                }
            }
            EventBus.getDefault().post(result);
        }
        // Back and confirm both close; only confirm posts a result.
        finish();
    }
}
