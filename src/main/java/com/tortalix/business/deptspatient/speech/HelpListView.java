/*
 * A help overlay listing every cached speech command, grouped by command name, with a close button
 * that hides it. The commands are loaded from GlobalCache on the first setVisibility call rather
 * than at construction. Each row shows its name as a header only when the row starts a run of
 * equal names, and shows a divider only when the row ends such a run.
 */
package com.tortalix.business.deptspatient.speech;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.deptspatient.R;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.SpeechCommand;

import java.util.ArrayList;
import java.util.List;

public class HelpListView extends FrameLayout {
    /**
     * The same list instance is held by the adapter, so it is refilled in place rather than
     * replaced.
     */
    private List<SpeechCommand> commands = new ArrayList<>();
    private CommandAdapter commandAdapter;
    /**
     * Set after the first load, so later visibility changes do not reload or reset the list.
     */
    private boolean loaded;

    public HelpListView(Context context) {
        super(context);
        setupView(context);
    }

    public HelpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public HelpListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.deptspatient_layout_speech_help_list, this);
        findViewById(R.id.iv_help_list_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpListView.this.setVisibility(GONE);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_help_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        commandAdapter = new CommandAdapter(context, commands);
        recyclerView.setAdapter(commandAdapter);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The load happens on the first setVisibility call with any value, even GONE, and not
        // again afterwards.
        if (!loaded) {
            commands.clear();
            commands.addAll(GlobalCache.getSpeechCommandList(getContext()));
            commandAdapter.notifyDataSetChanged();
            loaded = true;
        }
    }

    final class CommandAdapter extends SimpleRecyclerViewAdapter {
        CommandAdapter(Context context, List<SpeechCommand> dataSet) {
            super(context, dataSet);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return new ItemViewHolder(layoutInflater.inflate(R.layout.deptspatient_rvitem_speech_help_list, parent, false));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object data, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            SpeechCommand command = (SpeechCommand) data;
            viewHolder.titleView.setText(TextUtils.concat(command.getName(), "/"));
            viewHolder.contentView.setText(command.getDemo());
            // For names [A, A, B], headers show at positions 0 and 2. Dividers show only at
            // position 1, because position 0 is followed by the same name and position 2 is last.
            // The header text is the name followed by "/".
            boolean showTitle = !(position != 0 && TextUtils.equals(command.getName(), ((SpeechCommand) list.get(position - 1)).getName()));
            viewHolder.titleView.setVisibility(showTitle ? VISIBLE : GONE);
            boolean showDivider = !(position == list.size() - 1 || TextUtils.equals(command.getName(), ((SpeechCommand) list.get(position + 1)).getName()));
            viewHolder.dividerView.setVisibility(showDivider ? VISIBLE : GONE);
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView contentView;
            private View dividerView;

            private ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                contentView = itemView.findViewById(R.id.tv_content);
                dividerView = itemView.findViewById(R.id.v_divider);
            }
        }
    }
}
