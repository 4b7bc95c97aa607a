/*
 * Shows a choice dialog for one prescription field, picked by the "KEY_OF_TYPE" argument, and
 * hands the chosen string to a listener. onCreate builds the item list for that key:
 * caller-supplied preset or route lists, generated number ranges, or a fixed list of eight labels.
 * setupViews binds that list to the inherited recyclerView as a four-column grid or a divided
 * vertical list, and sets the title. onStart sizes the window to a fraction of screen height.
 * Arguments holding "KEY_OF_TYPE" and "DEFAULT_STRING" must be set before creation. For the
 * frequency and route types, their lists must be set before creation too.
 */
package com.syteza.ngaridoctor.recipe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.syteza.ngaridoctor.recipe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomDialogFragment extends BaseDialogFragment {

    /**
     * Rows shown by the adapter, fixed once in onCreate. For the frequency and route types this is
     * the same list object as presetItems or routeItems. For the numeric types it is the strings
     * "1" up to the type's maximum.
     */
    protected List<String> items;
    private OnValueSelectedListener listener;

    public List<String> getPresetItems() {
        return presetItems;
    }

    public void setPresetItems(List<String> presetItems) {
        this.presetItems = presetItems;
    }

    /**
     * Source list for "FREQUENCY_OF_MEDICATION", set by the caller or restored from saved state
     * when still null.
     */
    private List<String> presetItems;

    /**
     * Must be called before onCreate when the type is "MEDICATION_ROUTE", otherwise items is null
     * for that type.
     */
    public void setRouteItems(List<String> routeItems) {
        this.routeItems = routeItems;
    }

    private List<String> routeItems;
    private BaseRecyclerViewAdapter<String> adapter;
    /**
     * Value from "DEFAULT_STRING", compared with each row's text to decide which row is
     * highlighted.
     */
    private String defaultValue;

    /**
     * Returns an instance with no arguments, while onCreate dereferences getArguments() directly.
     * setArguments must therefore be called before the fragment is added.
     */
    public static BottomDialogFragment newInstance() {
        return new BottomDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, fields set through the setters are gone, so the lists come back from
        // the bundle written in onSaveInstanceState. The null checks keep any list already set on
        // this instance.
        if (savedInstanceState != null) {
            if (presetItems == null) {
                presetItems = savedInstanceState.getStringArrayList("PRESET_ITEMS");
            }
            if (routeItems == null) {
                routeItems = savedInstanceState.getStringArrayList("ROUTE_ITEMS");
            }
        }
        Bundle args = getArguments();
        defaultValue = args.getString("DEFAULT_STRING");
        // Only the exact keys below are accepted. For example, "TOTAL_NUMBER_OF_DRUGS" yields "1"
        // through "20" in ascending order.
        if ("FREQUENCY_OF_MEDICATION".equals(args.getString("KEY_OF_TYPE"))) {
            items = getPresetItems();
        } else if ("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE".equals(args.getString("KEY_OF_TYPE"))) {
            // Ninety entries, "1" to "90", with the list capacity sized to match.
            int total = 90;
            items = new ArrayList<>(total);
            for (int i = 1; i <= total; i++) {
                items.add(String.valueOf(i));
            }
        } else if ("TOTAL_NUMBER_OF_DRUGS".equals(args.getString("KEY_OF_TYPE"))) {
            int total = 20;
            items = new ArrayList<>(total);
            for (int i = 1; i <= total; i++) {
                items.add(String.valueOf(i));
            }
        } else if ("MEDICATION_ROUTE".equals(args.getString("KEY_OF_TYPE"))) {
            items = routeItems;
        } else if ("SPECIAL_SCISSORS".equals(args.getString("KEY_OF_TYPE"))) {
            String[] usetypeArray = {"先煎", "后下", "包煎", "另煎", "另包", "打碎", "打粉", "烊化"};
            // Arrays.asList gives a fixed-size list backed by the array, so items cannot grow for
            // this type.
            items = Arrays.asList(usetypeArray);
        } else if ("NUM_OF_CHINESE_MEDICINE".equals(args.getString("KEY_OF_TYPE"))) {
            // Thirty entries, "1" to "30".
            int total = 30;
            items = new ArrayList<>(total);
            for (int i = 1; i <= total; i++) {
                items.add(String.valueOf(i));
            }
        } else {
            // A missing or unknown key fails at creation instead of showing an empty dialog.
            throw new IllegalArgumentException("type is not set");
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presetItems != null) {
            // putStringArrayList takes an ArrayList, so the list is copied into one whatever its
            // concrete type.
            outState.putStringArrayList("PRESET_ITEMS", new ArrayList<>(presetItems));
        }
        if (routeItems != null) {
            outState.putStringArrayList("ROUTE_ITEMS", new ArrayList<>(routeItems));
        }
    }


    @Override
    protected void setupViews() {
        // The close icon only dismisses; the listener is not called.
        rootView.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter = new BaseRecyclerViewAdapter<String>(items, getItemLayoutId()) {
            @Override
            public ArrayList bindDataToView(VH holder, int pos, String item) {
                TextView textViewText = (TextView) holder.getView(R.id.textview_text);
                textViewText.setText(item);
                // In the grid type, the matching cell gets white text on a filled blue circle and
                // the others get blue text on an outlined circle. In list types, only the text
                // color marks the match.
                if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
                    if (defaultValue.equals(item)) {
                        textViewText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        textViewText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_recipe_circle_blue));
                    } else {
                        textViewText.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
                        textViewText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ngr_recipe_circle_blue_border));
                    }
                } else {
                    if (defaultValue.equals(item)) {
                        textViewText.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
                    } else {
                        textViewText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
                    }
                }
                return null;
            }
        };
        // The grid type gets four columns plus a footer view; tapping the footer reports the
        // footer's own text as the value.
        if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
            // The footer is inflated with no parent and then added to the adapter, not to the
            // layout.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_dialog_bottom, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView_nochoose = (TextView) v.findViewById(R.id.textview_nochoose);
                    notifySelection(textView_nochoose.getText().toString());
                }
            });
            adapter.addFooter(view);
            BottomDialogFragment.this.recyclerView.setLayoutManager(manager);
        } else {
            // Every other type gets a divided vertical list.
            BottomDialogFragment.this.recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            BottomDialogFragment.this.recyclerView.setLayoutManager(manager);
        }
        // The title repeats the same key checks as onCreate. For "TOTAL_NUMBER_OF_DRUGS" the
        // "UNIT" argument is appended after a slash, e.g. the title string + "/" + the unit.
        if ("FREQUENCY_OF_MEDICATION".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_frequency_of_medication));
        } else if ("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_the_number_of_days_to_open_medicine));
        } else if ("TOTAL_NUMBER_OF_DRUGS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_total_number_of_drugs) + "/" + getArguments().getString("UNIT"));
        } else if ("MEDICATION_ROUTE".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText(getString(R.string.ngr_recipe_addrecipe_medication_route));
        } else if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText("特殊煎法");
        } else if ("NUM_OF_CHINESE_MEDICINE".equals(getArguments().getString("KEY_OF_TYPE"))) {
            titleView.setText("开药剂数");
        } else {
            throw new IllegalArgumentException("type is not set");
        }
        BottomDialogFragment.this.recyclerView.setAdapter(adapter);

        // A row tap reports that row's string through the same path as the footer.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int pos, String item) {
                notifySelection(item);
            }
        });
    }


    /**
     * Dismisses first, then calls the listener with the type key and value; with no listener set,
     * the tap only closes the dialog.
     */
    private void notifySelection(String value) {
        dismiss();
        if (listener != null) {
            listener.onValueSelected(getArguments().getString("KEY_OF_TYPE"), value);
        }
    }


    /**
     * Called while building the adapter in setupViews, so the row layout follows the same type
     * key.
     */
    public int getItemLayoutId() {
        if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            return R.layout.ngr_recipe_item_usetype_chinesemedicine;
        } else {
            return R.layout.ngr_recipe_item_dialog;
        }
    }

    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ngr_recipe_layout_bottom;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The coefficient must lie in [0, 1], checked on every start so a subclass override is
        // validated too.
        if (getScaleCoefficient() < 0 || getScaleCoefficient() > 1) {
            throw new IllegalArgumentException("scaleCoefficient must between 0 and 1");
        }
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and then no sizing is
        // done.
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width fills the screen and height is truncated to an int. For example, a 1920 px
            // tall screen gives 1152 px at 0.6 and 729 px at 0.38 (729.6 truncated).
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * getScaleCoefficient()));
        }
    }

    /**
     * Returns 0.38 of screen height for the grid type and 0.6 for all others; subclasses may
     * override.
     */
    protected double getScaleCoefficient() {
        if ("SPECIAL_SCISSORS".equals(getArguments().getString("KEY_OF_TYPE"))) {
            return 0.38;
        }
        return 0.6;
    }

    /**
     * Receives the "KEY_OF_TYPE" value as type, so one listener can serve several dialog types.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(@NonNull String type, @NonNull String value);
    }

}
