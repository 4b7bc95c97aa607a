/*
 * Full-width popup that lists record types, each with a count, loaded from the server when the
 * popup is created. The constructor inflates the layout, starts an asynchronous GET for the
 * patient and container, and attaches a TypeAdapter only once the response brings at least one
 * entry. Tapping a row reports its list position and name to the TypeSelectListener and dismisses
 * the popup; tapping the root layout only dismisses it. typeList is shared by the response
 * handler, which fills it, and the adapter, which reads rows from it.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EMRTypeModel;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ProgressTypePopup extends PopupWindow {

    /**
     * Kept so the response callback can build the adapter after the constructor has returned.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Starts empty and is only added to, in the response handler; the adapter gets this same list
     * object.
     */
    private List<EMRTypeModel> typeList = new ArrayList<>();
    /**
     * Called on every row tap with no null check, so callers are expected to pass a non-null
     * listener.
     */
    TypeSelectListener listener;

    public ProgressTypePopup(Context context, String patId, String container, TypeSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // FILL_PARENT is the older name for MATCH_PARENT, so the popup spans its parent's width.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // PopupWindow handles dismissal on outside touches through its background, so a
        // transparent drawable keeps that behavior without painting a fill behind the layout.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_select_progress_type_popupwindow, null, false);
        recyclerView = root.findViewById(R.id.rv_type_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setContentView(root);
        // The request URL is host + /api/data/cemr/rec-num?patid=<patId>&container=<container>,
        // with both values appended as given.
        HttpRequestManager.get(context, new StringBuilder().append(GlobalCache.getHost(context)).append("/api/data/cemr/rec-num?")
                .append("patid=").append(patId)
                .append("&container=").append(container)
                .toString(), new DResponseHandler() {
            @Override
            protected void onSuccessContentParse(JSONObject jo) {
                List<EMRTypeModel> parseArray = JSON.parseArray(jo, "data", EMRTypeModel.class);
                // Parsed entries are added to the list; with an empty data array no adapter is set
                // and the list stays blank.
                typeList.addAll(parseArray);
                if (typeList.size() > 0) {
                    TypeAdapter adapter = new TypeAdapter(ProgressTypePopup.this.context, typeList);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
        // Taps that reach the root and not a row dismiss the popup without calling the listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both bind methods fill a row the same way: one reads typeList by position, the other uses
     * the data object passed in.
     */
    final class TypeAdapter extends SimpleRecyclerViewAdapter {
        TypeAdapter(Context context, List<EMRTypeModel> dataList) {
            super(context, dataList);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
            return  new TypeViewHolder(LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_emr_progress_type_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {

            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            final EMRTypeModel item = (EMRTypeModel) typeList.get(i);
            viewHolder.nameText.setText(item.getName());
            viewHolder.numText.setText(item.getNum());
            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index sent is the row's adapter position as a string, for example "0"
                    // for the first row, not an id from the server.
                    listener.onTypeSelected(String.valueOf(i), item.getName());
                    dismiss();
                }
            });
        }

        @Override
        protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object data, final int i) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;

            final EMRTypeModel item = (EMRTypeModel) data;
            viewHolder.nameText.setText(item.getName());
            viewHolder.numText.setText(item.getNum());
            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTypeSelected(String.valueOf(i), item.getName());
                    dismiss();
                }
            });
        }
    }

    final class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView numText;
        private FrameLayout parentLayout;

        /**
         * The constructor is private, but TypeAdapter can still call it because both classes are
         * nested in ProgressTypePopup.
         */
        private TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.fl_parent);
            nameText = itemView.findViewById(R.id.tv_name);
            numText = itemView.findViewById(R.id.tv_num);
        }
    }

    public interface TypeSelectListener {
        void onTypeSelected(String index, String typeName);
    }

}
