package com.syteza.ngaridoctor.information.adapter;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.article.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of texts (the search history), each row with a delete button. Taps on the row
 * (list_item) and on the button (iv_del) both reach the item click listener.
 */
public class TextWithDelAdapter extends BaseRecyclerViewAdapter<String> {

    public TextWithDelAdapter(List<String> texts) {
        super(texts, R.layout.ngr_article_item_text_with_del);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, String item) {
        holder.setText(R.id.tv_text, item);
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.list_item);
        ids.add(R.id.iv_del);
        return ids;
    }
}
