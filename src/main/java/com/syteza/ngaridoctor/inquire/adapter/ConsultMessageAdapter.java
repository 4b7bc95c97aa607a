/*
 * Feeds an AdapterView with one row per consult message, showing the message's formatted creation
 * time and its text. getView inflates the row layout only when no view is offered for reuse and
 * keeps the two TextViews in a MessageHolder stored as the row's tag. A reused row gets its holder
 * back from that tag, and bindView then overwrites both texts with the message at the requested
 * position.
 */
package com.syteza.ngaridoctor.inquire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessage;

import java.util.ArrayList;
import java.util.List;

public class ConsultMessageAdapter extends BaseAdapter {

    private List<ConsultMessage> messages = new ArrayList<ConsultMessage>();
    private Context context;
    private LayoutInflater inflater;

    public ConsultMessageAdapter(Context context, ArrayList<ConsultMessage> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's list replaces the empty default and is kept by reference, so getCount
        // throws if null is passed.
        this.messages = list;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    public ConsultMessage getMessage(int i) {
        return this.messages.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        MessageHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means layout parameters declared on the row's root
            // element are not applied.
            rootView = inflater.inflate(R.layout.ngr_inquire_liuyan, null);
            holder = new MessageHolder(rootView);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            // The tag is set only in the branch above, so a reused view must have been created by
            // this adapter.
            holder = (MessageHolder) rootView.getTag();
        }
        ConsultMessage message = getMessage(position);
        bindView(message, holder);
        return rootView;
    }

    private void bindView(ConsultMessage message, MessageHolder holder) {
        holder.dateText.setText(DateUtils.format(message.createTime));
        holder.contentText.setText(message.msgContent);
    }


    protected class MessageHolder {

        private TextView dateText, contentText;

        public MessageHolder(View v) {
            this.contentText = (TextView) v.findViewById(R.id.tvContent);
            this.dateText = (TextView) v.findViewById(R.id.tvDate);
        }
    }
}
