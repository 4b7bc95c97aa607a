/*
 * Lets the doctor pick one lab item of a hospital, either from its classes and their items or
 * through search. onCreate loads the class list for the organ and then loads the items of the
 * first class. Each class tap reloads the item list. An item tap, or an OrganCheckItem posted on
 * the greenrobot EventBus, goes through request, which fills a CheckTestDetialBean and opens the
 * lab request screen. onCreate reads organ right after super.onCreate, so resloveIntent must have
 * set it by then.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import eh.entity.base.CheckClassBean;
import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;
import eh.entity.mpi.Patient;

/**
 * The lab classes of a hospital and the items of the chosen class, or an item found by search; the
 * item picked fills the lab request, which opens for the patient.
 */
public class SelectExaminationTypeTestActivity extends SysFragmentActivity {

    private Organ organ;
    private Patient patient;
    private CheckTestDetialBean checkTestDetail;
    /**
     * Parallel to the class adapter: row i is classes[i], so a class tap's position gives its
     * labClassId.
     */
    private final ArrayList<CheckClassBean> classes = new ArrayList<>();
    /**
     * Parallel to itemAdapter; loadItems replaces both in full on each response, so positions keep
     * matching.
     */
    private final ArrayList<OrganCheckItem> items = new ArrayList<>();
    private ArrayAdapter<String> itemAdapter;

    public static void start(Context context, Patient patient, Organ organ, CheckTestDetialBean checkTestDetail) {
        context.startActivity(new Intent(context, SelectExaminationTypeTestActivity.class).putExtra("patient", patient)
                .putExtra("organ", organ).putExtra("checkTestDetail", checkTestDetail));
    }

    /**
     * checkTestDetail is null for a new request and holds the earlier lab request when one is made
     * again.
     */
    @Override
    public void resloveIntent(Intent intent) {
        organ = (Organ) intent.getSerializableExtra("organ");
        patient = (Patient) intent.getSerializableExtra("patient");
        checkTestDetail = (CheckTestDetialBean) intent.getSerializableExtra("checkTestDetail");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_selecttesttype);
        mHintView.getActionBar().setTitle(organ.getName());
        final ArrayAdapter<String> classAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView classList = (ListView) findViewById(R.id.lv_class);
        classList.setAdapter(classAdapter);
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadItems(classes.get(position).labClassId);
            }
        });
        itemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView itemList = (ListView) findViewById(R.id.lv_item);
        itemList.setAdapter(itemAdapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                request(items.get(position));
            }
        });
        setClickableItems(R.id.btn_search);
        // Lets onEventMainThread receive OrganCheckItem posts while this screen exists; onDestroy
        // unregisters, and the two calls must stay paired.
        EventBus.getDefault().register(this);
        // bindUntilEvent(DESTROY) ends this call's stream when the screen is destroyed, and the
        // item loads use the same binding.
        HttpClient.getInstance().create(ExamService.class).findLabClassListByOrganId(organ.organId)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<CheckClassBean>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<CheckClassBean>>() {
                    @Override
                    public void onNext(ArrayList<CheckClassBean> list) {
                        classes.addAll(list);
                        for (CheckClassBean bean : list) {
                            classAdapter.add(bean.labClassName);
                        }
                        // Opens the first class at once so the item list is not blank; an empty
                        // class list leaves both lists empty.
                        if (!list.isEmpty()) {
                            loadItems(list.get(0).labClassId);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Search opens in its own screen, and its pick comes back through onEventMainThread.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            SearchTestProjectAcitity.start(this, organ);
        }
    }

    /**
     * An item found by SearchTestProjectAcitity.
     */
    public void onEventMainThread(OrganCheckItem item) {
        request(item);
    }

    private void loadItems(Integer labClassId) {
        HttpClient.getInstance().create(ExamService.class).findByOrganIdLabClassId(organ.organId, labClassId)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<OrganCheckItem>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<OrganCheckItem>>() {
                    @Override
                    public void onNext(ArrayList<OrganCheckItem> list) {
                        // Clearing both lists before refilling keeps rows and items aligned; a
                        // class with no items leaves the item list empty.
                        items.clear();
                        items.addAll(list);
                        itemAdapter.clear();
                        for (OrganCheckItem item : list) {
                            itemAdapter.add(item.labItemName);
                        }
                    }
                });
    }

    private void request(OrganCheckItem item) {
        // Reuses the earlier request when one was passed in, so its other fields carry over;
        // otherwise it starts from a new bean.
        CheckTestDetialBean bean = checkTestDetail == null ? new CheckTestDetialBean() : checkTestDetail;
        // Overwrites hospital, class, item, sub-item, address and price from the chosen item, and
        // sets the requesting doctor to the logged-in one.
        bean.organId = organ.organId;
        bean.labClassId = item.labClassId;
        bean.labItemId = item.labItemId;
        bean.labItemName = item.labItemName;
        bean.labSubItem = item.labSubItem;
        bean.labAddress = item.labAddress;
        bean.price = item.price;
        bean.requestDoctorId = AppSession.doctor.doctorId;
        ExaminationTestActivity.start(this, bean, patient);
    }
}
