/*
 * Shows a horizontal strip of thumbnails, one per saved record in history and numbered from 1,
 * followed by one extra slot for the record being edited, which is read from a local file. A tap
 * reports the chosen record to HistorySelectListener, with isNew true only for that final slot. A
 * long press on a saved record opens a confirm dialog; its DeleteConfirmListener sends a delete
 * request, and DeleteResponseHandler later removes the record from history and refreshes adapter,
 * which is why both fields are public. Thumbnail size is computed once from the screen width,
 * before the layout is inflated, and every view holder shares it.
 */
package com.tortalix.business.patientinfo.widget.emr.edit;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EditEMR;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.imageloader.ImageLoader;
import com.tortalix.lib.common.util.FileUtil;
import com.tortalix.lib.common.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryBar extends FrameLayout {
    private LinearLayoutCompat.LayoutParams itemLayoutParams;
    public List<EditEMR> history = new ArrayList<>();
    /**
     * Backs the trailing slot at index history.size(); its getFile name is resolved inside the
     * edit_case directory when the slot is bound.
     */
    public EditEMR newRecord = new EditEMR();

    public interface HistorySelectListener {
        void onHistorySelected(EditEMR record, boolean isNew);
    }

    private RecyclerView recyclerView;
    public HistoryAdapter adapter;

    public HistoryBar(Context context) {
        super(context);
        init(context);
    }

    public HistoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        initItemSize(context);
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_edit_emr_history, this);
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new HistoryAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Casts the context to Activity, so the bar must be created with an Activity context; the
     * width is in pixels of the default display.
     */
    private int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels; // 屏幕宽度（px）
    }

    /**
     * Fits six thumbnails and seven 8dp gaps across the screen at a 9:16 aspect. For example, on a
     * 1080px screen where 8dp is 24px, width is (1080 - 168) / 6 = 152 and height is 152 * 16 / 9
     * = 270.
     */
    private void initItemSize(Context context) {
        int dm = ViewUtil.dp2px(context, 8);
        int width = (getScreenWidth() - dm * 7) / 6;
        int height = width * 16 / 9;
        itemLayoutParams = new LinearLayoutCompat.LayoutParams(width, height);
    }

    public HistorySelectListener historySelectListener;

    public void setHistorySelectListener(HistorySelectListener historySelectListener) {
        this.historySelectListener = historySelectListener;
    }

    public final class HistoryAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv);
                textView = itemView.findViewById(R.id.tv);
                // Every holder uses the same LayoutParams object, which must already exist, so
                // initItemSize has to run before any holder is created.
                imageView.setLayoutParams(itemLayoutParams);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.patientinfo_rvitem_graffiti_history, parent, false);
            return new HistoryViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            // Positions below history.size() are saved records, loaded from the server by patient
            // id and record id; the one remaining position is the new slot.
            if (position < history.size()) {
                viewHolder.textView.setText(TextUtils.concat("第", String.valueOf(position + 1), "张"));
                EditEMR emr = history.get(position);
                StringBuilder sb = new StringBuilder();
                sb.append(GlobalCache.getHost(getContext()))
                        .append("/attatchment/download?$name=emr&patid=")
                        .append(emr.getPatid())
                        .append("&xh=")
                        .append(emr.getId());
                ImageLoader.setImage(getContext(), sb.toString(), viewHolder.imageView, true, true);
            } else {
                viewHolder.textView.setText("新");
                File file = new File(FileUtil.getDir(getContext(), "/edit_case/"), newRecord.getFile());
                ImageLoader.setImage(getContext(), file, viewHolder.imageView);
            }
            // The listeners are attached again on every bind and read the holder's adapter
            // position when the event happens, so they follow later insertions and removals rather
            // than the position bound here.
            viewHolder.imageView.setOnClickListener(new ItemClickListener(viewHolder));
            viewHolder.imageView.setOnLongClickListener(new ItemLongClickListener(viewHolder));
        }

        @Override
        public int getItemCount() {
            // The extra item is the new slot, so the count is never below one, even when history
            // is empty.
            return history.size() + 1;
        }

        HistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        final class ItemClickListener implements View.OnClickListener {
            private final HistoryViewHolder holder;

            ItemClickListener(HistoryViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public final void onClick(View v) {
                if (historySelectListener == null) {
                    return;
                }
                int position = holder.getAdapterPosition();
                // Accepts 0 through history.size() inclusive, the last being the new slot; a
                // negative value means the holder currently has no adapter position.
                if (position < 0 || position > history.size()) {
                    return;
                }
                if (position < history.size()) {
                    historySelectListener.onHistorySelected(history.get(position), false);
                } else {
                    historySelectListener.onHistorySelected(newRecord, true);
                }
            }
        }

        final class ItemLongClickListener implements View.OnLongClickListener {
            private final HistoryViewHolder holder;

            ItemLongClickListener(HistoryViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public final boolean onLongClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                int size = history.size();
                // Only saved records can be deleted: the new slot at index size and any negative
                // position return false, which leaves the long press unconsumed. With an empty
                // history, size - 1 is -1, so every position is rejected.
                if (adapterPosition < 0 || adapterPosition > size - 1) {
                    return false;
                }
                if (adapterPosition >= history.size()) {
                    return false;
                }
                AlertDialog confirmDialog = new AlertDialog.Builder(getContext())
                        .setTitle("提醒")
                        .setMessage("确定删除第" + (adapterPosition + 1) + "张?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DeleteConfirmListener(HistoryBar.this, adapterPosition))
                        .create();
                confirmDialog.show();
                // Returns true, consuming the long press so no click follows.
                return true;
            }

        }
    }

    /**
     * Scrolls to the new slot, which is always the last item.
     */
    public final void scrollToLast() {
        int lastIndex = adapter.getItemCount() - 1;
        if (lastIndex < 0) {
            return;
        }
        recyclerView.smoothScrollToPosition(lastIndex);
    }

}
