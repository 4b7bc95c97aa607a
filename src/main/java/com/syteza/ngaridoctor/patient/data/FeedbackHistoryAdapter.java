/*
 * Lists past feedback entries, showing the type, time, content, reply status and any attached
 * files, and opens the feedback detail screen when the row is tapped. bindHistoryItem parses the
 * JSON arrays of file ids and tokens into a FeedbackFileAdapter shown in a grid. Tapping a file
 * turns the ids into a DocTransferBean list and routes to the photo edit screen through ARouter at
 * the tapped index. Touching empty grid space opens the same detail screen as a row tap. The
 * ll_item id is returned, and onItemClick checks for that id.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.gridview.WhiteGridView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.PatientFeedbackDetailActivity;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.FeedBackHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackHistoryAdapter<T> extends BaseRecyclerViewAdapter implements BaseRecyclerViewAdapter.OnItemClickListener {
    /**
     * Recreated for each bound row that has files, so it refers only to the last such row.
     */
    private FeedbackFileAdapter fileAdapter;
    private Context context;
    private WhiteGridView moduleGrid;
    private TextView infoView;
    private TextView timeView;
    private TextView contentView;
    private TextView statusView;
    private LinearLayout itemLayout;
    /**
     * Rebuilt on each file tap and passed on as the serializable document list.
     */
    private ArrayList<DocTransferBean> docList;

    @Override
    public ArrayList bindDataToView(VH vh, int position, Object data) {
        return bindHistoryItem(vh, position, ((FeedBackHistory) data));
    }

    public FeedbackHistoryAdapter(Context context, List<FeedBackHistory> dataList, int layoutId) {
        super(dataList, layoutId);
        this.context = context;
        setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        if (view.getId() == R.id.ll_item) {
            // Looks the item up by position in the current data instead of using the data
            // argument.
            PatientFeedbackDetailActivity.start(context, ((FeedBackHistory) getData().get(position)).adviceId);
        }
    }

    public ArrayList<Integer> bindHistoryItem(VH vh, int position, final FeedBackHistory feedBackHistory) {
        ArrayList<Integer> ids = new ArrayList<>();
        moduleGrid = (WhiteGridView) vh.getView(R.id.module_gv);
        infoView = (TextView) vh.getView(R.id.tv_info);
        timeView = (TextView) vh.getView(R.id.tv_time);
        contentView = (TextView) vh.getView(R.id.tv_content);
        statusView = (TextView) vh.getView(R.id.tv_status);
        itemLayout = (LinearLayout) vh.getView(R.id.ll_item);
        String createTime = DateUtils.format(feedBackHistory.createDate, "");
        // Visibility is set in both branches, so a recycled row does not keep the previous row's
        // state. The text itself is still set further down.
        if (StringUtils.isEmpty(feedBackHistory.adviceContent)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        // fileIds is read as a JSON array string; when it is empty the grid is hidden and no
        // adapter is built.
        if (StringUtils.isEmpty(feedBackHistory.fileIds)) {
            moduleGrid.setVisibility(View.GONE);
        } else {
            moduleGrid.setVisibility(View.VISIBLE);
            ArrayList<String> fileIds = new ArrayList<>();
            ArrayList<String> fileTokens = new ArrayList<>();
            // Both strings are parsed before either loop runs, so if either one fails to parse,
            // both lists stay empty and the grid still gets an adapter.
            try {
                JSONArray ids1 = new JSONArray(feedBackHistory.fileIds);
                JSONArray fileIdsToken = new JSONArray(feedBackHistory.fileIdsToken);

                for (int i = 0; i < ids1.length(); i++) {
                    fileIds.add(ids1.get(i).toString());
                }
                for (int i = 0; i < fileIdsToken.length(); i++) {
                    fileTokens.add(fileIdsToken.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fileAdapter = new FeedbackFileAdapter(fileIds, context, fileTokens);
            moduleGrid.setAdapter(fileAdapter);
            // Touches on grid space outside any file cell open the feedback detail. Only an event
            // whose action value is 1 does this, so the other events of the same gesture do
            // nothing.
            moduleGrid.setOnTouchBlankPositionListener(new WhiteGridView.OnTouchBlankPositionListener() {
                @Override
                public void onTouchBlankPosition(MotionEvent event) {
                    if (event.getAction() == 1) {
                        PatientFeedbackDetailActivity.start(context, feedBackHistory.adviceId);

                    }
                }
            });
            moduleGrid.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int item, long id) {
                    // The ids are parsed again from the captured item instead of reusing the lists
                    // above, so each tap works from that row's own files.
                    docList = new ArrayList<>();
                    ArrayList<String> fileIds = new ArrayList<>();
                    try {
                        JSONArray ids = new JSONArray(feedBackHistory.fileIds);

                        for (int y = 0; y < ids.length(); y++) {
                            fileIds.add(ids.get(y).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each file id becomes a bean with plusFlag false whose document content is
                    // the id; for example, ids [a, b] give two beans.
                    for (int i = 0; i < fileIds.size(); i++) {
                        DocTransferBean docTransferBean = new DocTransferBean();
                        docTransferBean.plusFlag = false;
                        docTransferBean.otherDoc = new Otherdoc();
                        docTransferBean.otherDoc.docContent = fileIds.get(i);
                        docList.add(docTransferBean);
                    }
                    // A final bean with plusFlag true goes after the files, so two files send
                    // three entries.
                    DocTransferBean docTransferBean1 = new DocTransferBean();
                    docTransferBean1.plusFlag = true;
                    docList.add(docTransferBean1);
                    Postcard postcard = ARouter.getInstance().build("/emr/photoedit");
                    // initIndex is the tapped grid position. It lines up with the file order
                    // because the plus entry comes last.
                    postcard.withInt("initIndex", item)
                            .withSerializable("mDocList", docList)
                            .withBoolean("isFeedback", true)
                            .withBoolean("feedbackDetial", true)
                            .navigation(context);

                }
            });
            fileAdapter.notifyDataSetChanged();
        }
        infoView.setText(feedBackHistory.adviceBussTypeText);
        int replyStatus = feedBackHistory.replyStatus;
        // replyStatus 0 shows the awaiting-reply text; every other value shows the replied text.
        if (replyStatus == 0) {
            statusView.setText("待回复");
        } else {
            statusView.setText("已回复");
        }
        timeView.setText(createTime);
        contentView.setText(feedBackHistory.adviceContent);
        // This is the id that onItemClick checks for.
        ids.add(R.id.ll_item);
        return ids;
    }
}
