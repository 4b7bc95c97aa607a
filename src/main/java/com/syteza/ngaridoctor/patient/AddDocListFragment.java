package com.syteza.ngaridoctor.patient;

import android.text.TextUtils;

import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.callback.FeedbackCallback;

import java.util.Collections;
import java.util.List;

/**
 * The picture grid of a feedback: the consultation's document grid, opened with the screenshot the
 * feedback is about.
 */
public class AddDocListFragment extends com.syteza.ngaridoctor.consultation.AddDocListFragment {
    private FeedbackCallback callback;

    public void setCallback(FeedbackCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the picture at this path to the grid; an empty path adds nothing.
     */
    public void setImagePath(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        DocTransferBean bean = new DocTransferBean();
        bean.picPath = imagePath;
        appendDocs(Collections.singletonList(bean));
        callback.onDocSelected(bean);
    }

    /**
     * The pictures in the grid, ending with the add tile while more can be added.
     */
    public List<DocTransferBean> getSelectedDocs() {
        return getDocList();
    }
}
