package com.syteza.ngaridoctor.recipe.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syteza.ngaridoctor.recipe.R;

/**
 * A dialog that slides up from the bottom with a title and a list. Subclasses give the layout
 * and fill the views in setupViews.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View rootView;
    protected RecyclerView recyclerView;
    protected TextView titleView;

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        rootView = inflater.inflate(getLayoutId(), container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        titleView = (TextView) rootView.findViewById(R.id.textview_title);
        setupViews();
        return rootView;
    }
}
