/*
 * Binds education options to list rows. Each row shows the option text, and shows its marker image
 * only when that text equals the string given to setSelectedText.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetEducationResponse;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

public class EducationListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    /**
     * Text of the chosen option. bindDataToView calls equals on it for every row, so it has to be
     * set before rows are bound.
     */
    private String selectedText;

    public EducationListAdapter(List<T> data, int layout) {
        super(data, layout);
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, final T item) {
        TextView textView = (TextView) holder.getView(R.id.itemtext);
        ImageView imageView = (ImageView) holder.getView(com.tortalix.common.R.id.image);
        GetEducationResponse.Education education = (GetEducationResponse.Education) item;
        textView.setText(education.text);
        // The match is exact and case-sensitive, so every row with equal text shows the marker.
        // The other rows use GONE, so the hidden image takes no space.
        if (selectedText.equals(education.text))
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);

        return null;
    }
}
