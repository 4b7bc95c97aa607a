/*
 * Binds each MindGift to a row. The icon loads from giftIcon through Glide, the text comes from
 * filtText, the date from showDate and the amount from doctorAccount. The iv_Read mark shows when
 * readFlag is 0. A null list is accepted and shown as empty.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.settings.R;

import eh.entity.bus.MindGift;

import java.util.List;

/**
 * One mind gift per row: its icon, the patient's words, the date, the amount earned, and an
 * unread mark (iv_Read).
 */
public class MindGiftAdapter extends BaseAdapter {

    private final List<MindGift> gifts;
    private final Context context;

    public MindGiftAdapter(List<MindGift> gifts, Context context) {
        this.gifts = gifts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives;
        // getItem and getView are then never asked for a position.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ngr_settings_item_mindgift, parent, false);
        }
        // doctorAccount goes through String.valueOf, so it appears in Java's default text form for
        // its type, with no currency sign or fixed decimal places.
        MindGift gift = gifts.get(position);
        Glide.with(context).load(gift.giftIcon).into((ImageView) convertView.findViewById(R.id.iv_gift));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(gift.filtText);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(gift.showDate);
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(String.valueOf(gift.doctorAccount));
        // A readFlag of 0 shows the mark and any other value hides it; both cases are set, because
        // recycled rows keep the old visibility.
        convertView.findViewById(R.id.iv_Read).setVisibility(gift.readFlag == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
