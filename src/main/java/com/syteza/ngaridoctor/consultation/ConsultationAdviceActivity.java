/*
 * Lists the consultation opinions for the result ids passed in the intent, fetched with
 * findReportsByIds for the signed-in doctor and shown through ConsultationAdviceAdapter over
 * adviceList. The activity registers on EventBus in onCreate and reacts to three events:
 * HideButtonEvent clears showOperation and redraws, InformRefreshEvent reloads, and
 * InformFinishPageEvent closes the page. Pull-to-refresh and load-more are off, so reloads come
 * only from that refresh event. patient and showOperation are public fields filled from the
 * intent.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.data.ConsultationAdviceAdapter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.Patient;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊意见列表：每位会诊医生的意见；showOperation 为真时每行可预约或转诊。
 */
public class ConsultationAdviceActivity extends SysFragmentActivity {

    /**
     * 会诊已结束或取消后隐藏意见行上的操作按钮
     */
    public static class HideButtonEvent {
    }

    /**
     * resloveIntent casts the ids extra back to ArrayList, so callers should pass an ArrayList.
     */
    public static void start(Context context, Patient patient, boolean status, boolean isApply, int meetClinicId, List<Integer> meetClinicResultIds, boolean hideCloseBtn) {
        Intent i = new Intent(context, ConsultationAdviceActivity.class);
        i.putExtra("status", status);
        i.putExtra("isApply", isApply);
        i.putExtra("hideCloseBtn", hideCloseBtn);
        i.putExtra("meetclinicId", meetClinicId);
        i.putExtra("patient", patient);
        i.putExtra("meetclinicResultIds", (Serializable) meetClinicResultIds);
        context.startActivity(i);
    }

    public Patient patient;
    /**
     * True only when status was true and hideCloseBtn false; HideButtonEvent can turn it off, and
     * nothing here turns it back on.
     */
    public boolean showOperation;
    private ArrayList<Integer> meetClinicResultIds;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<FindReportByListResponse.Param1> adviceList = new ArrayList<>();
    private RefreshHandler refreshHandler;
    private ConsultationAdviceAdapter<FindReportByListResponse.Param1> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_advice, -1, -1);
        // When not logged in, setup stops here: no adapter, no EventBus registration and no load.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        // The list changes only through loadAdvices, since both pull gestures are disabled below.
        refreshHandler = new RefreshHandler((PtrFrameLayout) findViewById(AppResources.id.rotate_header_list_view_frame), RefreshHandler.ContentType.RecylerView);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new ConsultationAdviceAdapter<>(this, adviceList, AppResources.layout.ngr_consult_item_consultation_advice);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        setClickableItems(new int[]{AppResources.id.left});
        // Registered before the first load, so an event posted while that load runs is already
        // received.
        EventBus.getDefault().register(this);
        loadAdvices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Flips the flag and redraws every row so the adapter can drop the operation buttons.
     */
    public void onEventMainThread(HideButtonEvent event) {
        showOperation = false;
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(InformRefreshEvent event) {
        loadAdvices();
    }

    public void onEventMainThread(InformFinishPageEvent event) {
        finish();
    }

    private void loadAdvices() {
        // The loading hint stays until updateListState swaps it for the empty hint or hides it.
        refreshHandler.getHintView().showLoading();
        HttpClient.getInstance().create(ConsultationApi.class)
                .findReportsByIds(meetClinicResultIds, AppSession.doctor.doctorId.intValue(), 0)
                .compose(RxTransformers.<ArrayList<FindReportByListResponse.Param1>>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<FindReportByListResponse.Param1>>() {
                    @Override
                    public void onNext(ArrayList<FindReportByListResponse.Param1> list) {
                        // Replaces rather than appends, so repeated refresh events do not
                        // duplicate rows; a null list leaves it empty and brings up the empty
                        // hint.
                        adviceList.clear();
                        if (list != null) {
                            adviceList.addAll(list);
                        }
                        updateListState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The previous items stay on error; the hint follows them, empty after a
                        // failed first load, hidden if an earlier load filled the list.
                        updateListState();
                    }
                });
    }

    private void updateListState() {
        if (adviceList.isEmpty()) {
            // The empty hint is shown without a retry listener.
            refreshHandler.getHintView().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintView().hide();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.left) {
            finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        patient = (Patient) intent.getSerializableExtra("patient");
        meetClinicResultIds = (ArrayList<Integer>) intent.getSerializableExtra("meetclinicResultIds");
        // Example: status true with hideCloseBtn true gives false; both extras default to false
        // when absent, which also gives false.
        showOperation = intent.getBooleanExtra("status", false) && !intent.getBooleanExtra("hideCloseBtn", false);
    }
}
