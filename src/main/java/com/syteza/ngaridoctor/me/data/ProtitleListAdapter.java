/*
 * Binds ProTitle items into plain text rows, showing each item's text and hiding the row's image.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.ProTitle;

import java.util.ArrayList;
import java.util.List;

public class ProtitleListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    public ProtitleListAdapter(List<T> arrayList,int layoutId) {
        super(arrayList, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T data) {

        TextView itemText = (TextView) vh.findView(R.id.itemtext);
        ImageView image = (ImageView) vh.findView(com.tortalix.common.R.id.image);
        // Elements must be ProTitle instances; any other type fails this cast.
        ProTitle protitle = (ProTitle) data;
        itemText.setText(protitle.text);
        // The image is hidden with GONE on every bind, so it takes no space in any of these rows.
        image.setVisibility(View.GONE);
        return null;
    }
}
