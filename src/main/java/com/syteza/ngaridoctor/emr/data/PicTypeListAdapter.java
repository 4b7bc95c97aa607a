package com.syteza.ngaridoctor.emr.data;

import android.app.Activity;
import android.widget.GridView;

import eh.entity.cdr.Otherdoc;

/**
 * The document types of Otherdoc's dictionary, for the new photo editor.
 */
public class PicTypeListAdapter extends PicTypeGridAdapter {

    public PicTypeListAdapter(Activity activity) {
        super(Otherdoc.mDocTypeDic, new GridView(activity));
    }
}
