/*
 * Searches an organ's drug list as the user types and turns a tapped drug into an EventBus event.
 * Each edit of the search box calls search, which asks the searchDrugList service for up to 20
 * matches and, if the query is still current, refills the drugs list the adapter shows. pick
 * decides the outcome: herb recipes (type 3) add the drug to the process-wide SelectedDrugCache,
 * or find it there, and close the screen. Other recipes post an event carrying the drug and the
 * activity.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.recipe.common.SelectedDrugCache;
import com.syteza.ngaridoctor.recipe.data.MedicationListAdapter;

import de.greenrobot.event.EventBus;

import eh.entity.base.DrugList;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Searches the drugs of an organ by name. A tapped drug is posted for the recipe screen: herbs
 * (recipe type 3) go to the herb list, other drugs go to the usage editor.
 */
public class MedicationListFragment extends Fragment {
    /**
     * Backing list of the adapter; it is cleared and refilled in place and never replaced, so the
     * adapter keeps seeing it.
     */
    private final ArrayList<DrugList> drugs = new ArrayList<>();
    private MedicationListAdapter adapter;
    private int recipeType;
    private int organId;
    private int type;
    /**
     * The newest query typed; a reply for any other query is dropped.
     */
    private String lastQuery;

    public static MedicationListFragment newInstance(int recipeType, int organId, int type, int mode) {
        MedicationListFragment fragment = new MedicationListFragment();
        Bundle args = new Bundle();
        args.putInt("recipeType", recipeType);
        args.putInt("organId", organId);
        args.putInt("type", type);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_recipe_fragment_medication_list, container, false);
        recipeType = getArguments().getInt("recipeType");
        organId = getArguments().getInt("organId");
        type = getArguments().getInt("type");
        int mode = getArguments().getInt("mode");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Mode 3, as the name-only search screen sets it, picks the one-line item; any other mode
        // shows the full drug item. Mode and type are also handed to the adapter.
        adapter = new MedicationListAdapter(drugs, mode == 3 ? R.layout.ngr_recipe_item_line : R.layout.ngr_recipe_item_medication, getActivity(), mode, type);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object item) {
                pick((DrugList) item);
            }
        });
        recyclerView.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.edittext_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so each keystroke starts its own request; trimming makes
                // "ab " search the same as "ab".
                search(s.toString().trim());
            }
        });
        return view;
    }

    private void search(final String name) {
        lastQuery = name;
        // An empty query empties the list at once without a request; lastQuery is now empty, so
        // any reply still in flight is dropped.
        if (StringUtils.isEmpty(name)) {
            drugs.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        SearchDrugRequest request = new SearchDrugRequest();
        request.organId = organId;
        request.drugType = recipeType;
        request.drugName = name;
        // start stays 0, so only the first 20 matches are asked for.
        request.limit = 20;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<DrugList>>() {
            @Override
            public void onSuccess(ArrayList<DrugList> result) {
                // Example: typing "a" then "ab" sends two requests; if the reply for "a" arrives
                // last, lastQuery is "ab" and that reply is ignored, so stale results cannot
                // overwrite newer ones.
                if (!name.equals(lastQuery)) {
                    return;
                }
                drugs.clear();
                drugs.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void pick(DrugList drug) {
        // The herb check comes first, so a herb recipe takes this path whatever the type is.
        if (recipeType == 3) {
            // A drug already in the cache is matched by id; the event carries its index in the
            // cache and the screen closes without adding a duplicate.
            for (int i = 0; i < SelectedDrugCache.drugs.size(); i++) {
                if (SelectedDrugCache.drugs.get(i).getDrugId().equals(drug.getDrugId())) {
                    EventBus.getDefault().post(new ScrollToMedicineEvent(i));
                    getActivity().finish();
                    return;
                }
            }
            // The herb goes to the end of the process-wide list before the event is posted, so a
            // receiver already finds it in the cache.
            SelectedDrugCache.drugs.add(drug);
            EventBus.getDefault().post(new MedicineAddedEvent(drug));
            getActivity().finish();
        } else if (type == 4) {
            EventBus.getDefault().post(new AddToRecipeEvent(drug, getActivity(), type));
        } else {
            EventBus.getDefault().post(new DruglistEvent(drug, getActivity(), type));
        }
    }

    /**
     * A drug picked for a recipe; the receiver opens the usage editor with type.
     */
    public static class DruglistEvent {
        public DrugList mDrugList;
        public Activity activity;
        public int type;

        public DruglistEvent(DrugList drugList, Activity activity, int type) {
            this.mDrugList = drugList;
            this.activity = activity;
            this.type = type;
        }
    }

    /**
     * A drug picked for a common recipe (type 4).
     */
    public static class AddToRecipeEvent extends DruglistEvent {
        public AddToRecipeEvent(DrugList drugList, Activity activity, int type) {
            super(drugList, activity, type);
        }
    }

    /**
     * A herb newly added to the herb list.
     */
    public static class MedicineAddedEvent {
        public DrugList drug;

        public MedicineAddedEvent(DrugList drug) {
            this.drug = drug;
        }
    }

    /**
     * A herb that is already in the herb list, at position.
     */
    public static class ScrollToMedicineEvent {
        public int position;

        public ScrollToMedicineEvent(int position) {
            this.position = position;
        }
    }

    /**
     * Jackson writes the fields in this order; drugType carries the recipe type, and start and
     * limit page the results.
     */
    @JsonPropertyOrder({"organId", "drugType", "drugName", "start", "limit"})
    public static class SearchDrugRequest implements BaseRequest, Serializable {
        public int organId;
        public int drugType;
        public String drugName;
        public int start;
        public int limit;

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getServiceId() {
            // The service id and method name select the remote search; the reply is parsed as a
            // list of DrugList.
            return "eh.drugListService";
        }

        @Override
        public String getMethod() {
            return "searchDrugList";
        }

        @Override
        public Type getResponseClass() {
            return new TypeReference<ArrayList<DrugList>>() {
            }.getType();
        }
    }
}
