/*
 * Shows a patient's diagnoses grouped by category: a category list, and for the chosen category
 * its diagnosis names and sub-entries as tags in a flow layout. setDiagnoseData derives the
 * categories present in the data from a fixed type-to-label table and hands them to the category
 * view. That view's selection callback filters the stored diagnoses by type and rebuilds the tag
 * list. The callback only runs after setDiagnoseData, by which time init has created the tag
 * adapter it uses.
 */
package com.tortalix.business.patientinfo.widget.basic.diagnose;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientDiagnose;
import com.tortalix.lib.common.widget.flowtag.FlowLayout;
import com.tortalix.lib.common.widget.flowtag.TagAdapter;
import com.tortalix.lib.common.widget.flowtag.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisInfoView extends LinearLayoutCompat {

    private DiagnoseCategoryView categoryView;
    private List<PatientDiagnose> diagnoses = new ArrayList<>();
    private List<DiagnosisItem> selectedItems = new ArrayList<>();
    private TagAdapter<DiagnosisItem> tagAdapter;
    /**
     * Lookup table from category type code to label, filled once by the static block. Codes run 0
     * to 20 plus 99, and a diagnosis type missing from it gets no category.
     */
    private static final List<DiagnosisItem> ALL_DIAGNOSIS_ITEMS = new ArrayList<>();
    private TextView emptyView;

    static {
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(0, "门诊诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(1, "入院诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(2, "出院诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(3, "中医入院诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(4, "中医出院诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(5, "修正诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(6, "最终诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(7, "初步诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(8, "目前诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(9, "术前诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(10, "术后诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(11, "产后诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(12, "补充诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(13, "死亡诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(14, "明确诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(15, "中医初步诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(16, "中医目前诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(17, "中医补充诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(18, "中医修正诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(19, "中医死亡诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(20, "单病种诊断"));
        ALL_DIAGNOSIS_ITEMS.add(new DiagnosisItem(99, "其他诊断"));
    }

    public DiagnosisInfoView(Context context) {
        super(context);
        init(context);
    }

    public DiagnosisInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiagnosisInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_diagnosis_info, this);
        categoryView = findViewById(R.id.v_category);
        categoryView.setCategoryItemClickListener(new DiagnoseCategoryView.CategoryItemClickListener() {
            @Override
            public void onCategorySelected(int type) {
                // Every stored diagnosis of the chosen type contributes, in list order: first its
                // name as a header tag (kind 1) unless the name is empty, then each series entry
                // as a content tag (kind 2). For example, a named diagnosis with two series
                // entries yields three tags.
                List<DiagnosisItem> data = new ArrayList<>();
                if (diagnoses.size()!=0) {
                    for (PatientDiagnose diagnose : diagnoses) {
                        if (diagnose.getType() == type) {
                            if (!TextUtils.isEmpty(diagnose.getName())) {
                                data.add(new DiagnosisItem(diagnose.getType(), diagnose.getName(), 1));
                            }
                            if (diagnose.getSeries() != null && diagnose.getSeries().size() > 0) {
                                for (PatientDiagnose.PatientDiagnoseItem ditem : diagnose.getSeries()) {
                                    // Series entries keep their own type; only the parent
                                    // diagnosis's type is compared with the selected one.
                                    data.add(new DiagnosisItem(ditem.getType(), ditem.getName(), 2));
                                }
                            }
                        }
                    }
                }
                // The field is replaced by the new list, and that same list is passed to the tag
                // adapter.
                selectedItems = data;
                tagAdapter.addDataChanged(selectedItems);
            }
        });

        TagFlowLayout tagFlowLayout = (TagFlowLayout) findViewById(R.id.tfl);
        tagAdapter = new TagAdapter<DiagnosisItem>(selectedItems) {
            @Override
            public View getView(FlowLayout parent, int position, DiagnosisItem item) {
                View view = null;
                // Header and content tags use different layouts. The selection callback only
                // creates kinds 1 and 2.
                if (item.kind ==1) {
                    view = LayoutInflater.from(DiagnosisInfoView.this.getContext()).inflate(R.layout.patientinfo_tflitem_diagnose_sub_title, parent, false);
                    TextView textView = view.findViewById(R.id.tv_sub_title);
                    textView.setText(item.name);
                }
                if (item.kind ==2) {
                    view = LayoutInflater.from(DiagnosisInfoView.this.getContext()).inflate(R.layout.patientinfo_tflitem_diagnose_sub_content, parent, false);
                    TextView textView = view.findViewById(R.id.tv_sub_content);
                    textView.setText(item.name);
                }

                return view;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        emptyView = findViewById(R.id.tv_empty_diagnosis);
    }

    public void setDiagnoseData(List<PatientDiagnose> data) {
        // Null or empty input shows the empty message and returns early, so the previously stored
        // diagnoses, categories and tags stay as they were.
        if (data==null|| data.size()==0){
            emptyView.setVisibility(VISIBLE);
            return;
        }
        emptyView.setVisibility(GONE);
        diagnoses.clear();
        diagnoses.addAll(data);

        List<DiagnosisItem> category = new ArrayList<>();
        if (diagnoses.size()!=0) {
            // Records the types already seen, so each type yields at most one category, placed
            // where it first appears. For example, types 1, 0, 1 give category 1 and then category
            // 0.
            List<Integer> dataTypes = new ArrayList<>();
            for (PatientDiagnose diagnose : diagnoses) {
                if (!dataTypes.contains(diagnose.getType())) {
                    dataTypes.add(diagnose.getType());
                    // A type that is not in the table is still recorded as seen but adds no
                    // category.
                    for (DiagnosisItem item : ALL_DIAGNOSIS_ITEMS) {
                        if (item.type == diagnose.getType()) {
                            category.add(item);
                            break;
                        }
                    }
                }
            }
        }
        // If no type matched the table, the category view is left unchanged and keeps its earlier
        // rows and tags.
        if (category.size()>0){
            // setData selects the first category and triggers the callback set in init, which
            // fills the tags.
            categoryView.setData(category);
        }


    }
}
