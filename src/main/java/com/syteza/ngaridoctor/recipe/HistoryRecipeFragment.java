/*
 * Lists the recipes the signed-in doctor issued for one patient, page by page, on top of the
 * paging base class SysRxListFragment. The patient is read from the host activity's intent in
 * onAttach, and the first page is requested in onActivityCreated. The base class then calls
 * createObservable for each page index and createAdapter to bind the rows. Tapping a row opens the
 * recipe detail in history mode.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.sys.component.SysRxListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.data.HistoryRecipeAdapter;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecipeFragment extends SysRxListFragment<RecipeAndPatient> {

    private String patientId;

    @Override
    protected Observable<ArrayList<RecipeAndPatient>> createObservable(int pageIndex) {

        // Page size is fixed at 10, and the request is disposed when the fragment reaches DESTROY.
        // AppSession.doctorId must be a numeric string, otherwise parseInt throws.
        Observable<ArrayList<RecipeAndPatient>> observable = HttpClient.getInstance()
                .create(RecipeRequestApi.class)
                .findRecipeListByDoctorAndPatient(Integer.parseInt(AppSession.doctorId), patientId,
                        pageIndex, 10).compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)));
        return observable;
    }

    @Override
    public BaseRecyclerViewAdapter<RecipeAndPatient> createAdapter(List<RecipeAndPatient> newData) {
        HistoryRecipeAdapter adapter = new HistoryRecipeAdapter(newData,
                R.layout.ngr_recipe_item_eprescribing,
                getActivity());
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<RecipeAndPatient>() {
            @Override
            public void onItemClick(View v, int pos, RecipeAndPatient data) {
                RecipeDetailActivity.startRecipeDetailFromHistory(getActivity(),
                        data.recipe.getRecipeId(),true);
            }
        });
        return adapter;
    }

    @Override
    public void bindHintView(HintViewFramelayout mHeaderHintView) {
        // Puts the hint into its empty state with no click action.
        mHeaderHintView.showEmpty((View.OnClickListener) null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the activity intent to carry a Patient under the extra key mPatient. patientId
        // is therefore set before the first request in onActivityCreated.
        Patient patient = (Patient) activity.getIntent().getSerializableExtra("mPatient");
        patientId = patient.getMpiId();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadNextPage();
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
