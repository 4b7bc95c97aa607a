/*
 * Edits one common recipe. With a non-zero id it first loads the saved name and drugs; with id 0
 * it starts empty. Drugs arrive in two steps over EventBus: the picker posts AddToRecipeEvent,
 * which opens the usage editor, and the editor posts a DrugHolder that is merged into the list by
 * drug id. save checks the name and the drugs, sends SaveCommonRecipeRequest, then posts
 * RecipeChangedEvent and closes.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.response.CommonRecipe;
import com.syteza.ngaridoctor.recipe.data.DrugListAdapter;

import de.greenrobot.event.EventBus;

import eh.entity.base.DrugList;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A common recipe: its name and drugs with their usage, new or loaded by id; saving it posts
 * RecipeChangedEvent.
 */
public class CommonDetailActivity extends SysFragmentActivity {
    /**
     * Drugs keyed by drug id, with no count limit, unlike the prescription screen.
     */
    private final ArrayList<DrugList> drugs = new ArrayList<>();
    /**
     * 0 marks a new recipe: nothing is loaded, and 0 is sent as the id on save.
     */
    private int commonRecipeId;
    private int organId;
    /**
     * Passed to the drug pickers and saved with the recipe; it defaults to 1 when the extra is
     * missing.
     */
    private int recipeType;
    private EditText nameEdit;
    private ListView drugListView;

    public static void startDetail(Context context, int commonRecipeId, int organId, int recipeType, boolean editable, boolean chineseMedicineAble) {
        context.startActivity(new Intent(context, CommonDetailActivity.class).putExtra("commonRecipeId", commonRecipeId)
                .putExtra("organId", organId).putExtra("recipeType", recipeType));
    }

    public static void startNew(Context context, int organId, boolean editable, boolean chineseMedicineAble) {
        // No id extra is put, so onCreate reads 0 and treats the recipe as new.
        context.startActivity(new Intent(context, CommonDetailActivity.class).putExtra("organId", organId).putExtra("recipeType", 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_common_detail);
        commonRecipeId = getIntent().getIntExtra("commonRecipeId", 0);
        organId = getIntent().getIntExtra("organId", 0);
        recipeType = getIntent().getIntExtra("recipeType", 1);
        nameEdit = findView(R.id.edittext_content);
        drugListView = findView(R.id.lvmedication);
        setClickableItems(R.id.llback, R.id.lladdmedicine, R.id.textview_submit);
        // Stays registered until onDestroy, so picker events reach this screen while it sits under
        // them.
        EventBus.getDefault().register(this);
        if (commonRecipeId != 0) {
            load();
        }
    }

    private void load() {
        CommonRecipeRequest request = new CommonRecipeRequest();
        request.commonRecipeId = commonRecipeId;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<CommonRecipeDetail>() {
            @Override
            public void onSuccess(CommonRecipeDetail detail) {
                nameEdit.setText(detail.commonRecipe.commonRecipeName);
                // The loaded drugs replace whatever the list held, including any added before the
                // response came.
                drugs.clear();
                drugs.addAll(detail.drugs);
                drugListView.setAdapter(new DrugListAdapter(CommonDetailActivity.this, drugs));
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llback) {
            finish();
        } else if (id == R.id.lladdmedicine) {
            // The last argument, 4, is also what the AddToRecipeEvent handler passes on to the
            // usage editor.
            MedicationNameActivity.start(this, recipeType, organId, 4);
        } else if (id == R.id.textview_submit) {
            save();
        }
    }

    public void onEventMainThread(MedicationListFragment.AddToRecipeEvent event) {
        // The picked drug goes to the usage editor with this screen's type and organ.
        AddMedicineActivity.start(this, event.mDrugList, recipeType, organId, 4);
    }

    public void onEventMainThread(AddMedicineActivity.DrugHolder holder) {
        boolean replaced = false;
        for (int i = 0; i < drugs.size(); i++) {
            // A drug with the same id is overwritten in place; a new id is appended.
            if (drugs.get(i).getDrugId().equals(holder.drug.getDrugId())) {
                drugs.set(i, holder.drug);
                replaced = true;
            }
        }
        if (!replaced) {
            drugs.add(holder.drug);
        }
        drugListView.setAdapter(new DrugListAdapter(this, drugs));
        // Closes the drug pickers above this screen.
        startActivity(new Intent(this, CommonDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    private void save() {
        // The name is trimmed, so a name of only spaces is refused.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.show("请输入常用方名称");
            return;
        }
        if (drugs.isEmpty()) {
            ToastUtil.show("请添加药品");
            return;
        }
        SaveCommonRecipeRequest request = new SaveCommonRecipeRequest();
        request.commonRecipe = new CommonRecipe();
        // A new recipe is sent with id 0; the id the server returns is not kept, since the screen
        // closes.
        request.commonRecipe.commonRecipeId = commonRecipeId;
        request.commonRecipe.commonRecipeName = name;
        request.commonRecipe.recipeType = recipeType;
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.organId = organId;
        // The live list is sent, not a copy.
        request.drugs = drugs;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Integer>() {
            @Override
            public void onSuccess(Integer id) {
                // Lets screens listening for RecipeChangedEvent reload before this one closes.
                EventBus.getDefault().post(new RecipeChangedEvent());
                finish();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this no picker event reaches the destroyed screen or its views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A common recipe was added or changed; the list reloads.
     */
    public static class RecipeChangedEvent {
    }

    /**
     * Response of getCommonRecipeDetail: the recipe header, whose name fills the edit box, and its
     * drugs with their usage.
     */
    public static class CommonRecipeDetail implements Serializable {
        public CommonRecipe commonRecipe;
        public ArrayList<DrugList> drugs;
    }

    public static class CommonRecipeRequest implements BaseRequest, Serializable {
        public int commonRecipeId;

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getServiceId() {
            return "eh.commonRecipeService";
        }

        @Override
        public String getMethod() {
            return "getCommonRecipeDetail";
        }

        @Override
        public Type getResponseClass() {
            return CommonRecipeDetail.class;
        }
    }

    /**
     * Jackson writes these fields in this order, commonRecipe first.
     */
    @JsonPropertyOrder({"commonRecipe", "drugs", "doctorId", "organId"})
    public static class SaveCommonRecipeRequest implements BaseRequest, Serializable {
        public CommonRecipe commonRecipe;
        public ArrayList<DrugList> drugs;
        public int doctorId;
        public int organId;

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getServiceId() {
            return "eh.commonRecipeService";
        }

        @Override
        public String getMethod() {
            return "saveCommonRecipe";
        }

        @Override
        public Type getResponseClass() {
            // The save answers with an Integer, which onSuccess ignores.
            return Integer.class;
        }
    }
}
