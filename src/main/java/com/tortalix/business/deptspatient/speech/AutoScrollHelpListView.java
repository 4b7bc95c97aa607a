/*
 * A self-scrolling list of example phrases, one for each cached speech command. A Handler posts
 * message 1 every 4000 ms: each time, the list smooth-scrolls toward the end, or back to the top
 * once the bottom is reached. The custom scroller moves slower than the default, and dragging
 * postpones the next automatic scroll. The owning activity must remove message 1 when it is
 * destroyed, as SpeechActivity does.
 */
package com.tortalix.business.deptspatient.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.deptspatient.R;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.SpeechCommand;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollHelpListView extends RecyclerView {
    /**
     * Public so the hosting activity can cancel its pending messages; the handler holds this view
     * until those messages are removed.
     */
    public AutoScrollHelpListView.ScrollHandler scrollHandler;

    public AutoScrollHelpListView(@NonNull Context context) {
        super(context);
        setupView(context);
    }

    public AutoScrollHelpListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AutoScrollHelpListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel scale inversely with screen density: at 480 dpi
                        // this is 150/480 = 0.3125 ms/px, so scrolling 1000 px takes about 312 ms.
                        return 150f / displayMetrics.densityDpi;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        });
        // The cached command list is copied once at construction, so later cache changes are not
        // reflected here.
        ArrayList<SpeechCommand> list = new ArrayList<>(GlobalCache.getSpeechCommandList(context));
        setAdapter(new HelpCommandAdapter(context, list));
        scrollHandler = new AutoScrollHelpListView.ScrollHandler(this);
        // The first automatic scroll happens 4000 ms after construction.
        scrollHandler.sendEmptyMessageDelayed(1, 4000);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                performClick();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Each drag movement cancels the pending scroll and restarts the 4000 ms wait, so
                // auto-scroll resumes only after the user stops dragging. The event still goes to
                // super, so manual scrolling works.
                scrollHandler.removeMessages(1);
                scrollHandler.sendEmptyMessageDelayed(1, 4000);
                break;
            }
            default: {
                break;
            }
        }
        return super.onTouchEvent(e);
    }

    final class HelpCommandAdapter extends SimpleRecyclerViewAdapter {
        HelpCommandAdapter(Context context, List<SpeechCommand> list) {
            super(context, list);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
            return new CommandViewHolder(inflater.inflate(R.layout.deptspatient_rvitem_speech_help_list_auto_scroll, viewGroup, false));
        }

        @Override
        protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object data, int position) {
            CommandViewHolder viewHolder = (CommandViewHolder) holder;
            SpeechCommand command = (SpeechCommand) data;
            viewHolder.demoText.setText(command.getDemo());
        }

        final class CommandViewHolder extends RecyclerView.ViewHolder {
            private TextView demoText;

            private CommandViewHolder(@NonNull View itemView) {
                super(itemView);
                demoText = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    public static final class ScrollHandler extends Handler {
        private RecyclerView recyclerView;

        ScrollHandler(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // If content remains below, the list scrolls to the position equal to the item
                    // count; at the bottom it scrolls back to the first item.
                    if (recyclerView.canScrollVertically(1)) {
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                        }
                    } else {
                        recyclerView.smoothScrollToPosition(0);
                    }
                    // The handler reposts itself, so the loop runs until message 1 is removed.
                    sendEmptyMessageDelayed(1, 4000);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
