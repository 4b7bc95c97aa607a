package com.syteza.ngaridoctor.inquire;

import android.content.Context;

import eh.entity.cdr.Otherdoc;

import java.util.List;

/**
 * The inquiry detail's document grid: each attached document as a thumbnail with its type text.
 */
public class OtherdocGridAdapter extends OtherDocAdapter {

    public OtherdocGridAdapter(Context context, List<Otherdoc> otherdocs) {
        super(context, otherdocs);
    }
}
