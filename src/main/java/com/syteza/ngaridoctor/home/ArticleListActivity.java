package com.syteza.ngaridoctor.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.information.ArticleListFragment;

/**
 * 首页"资讯"标签页：资讯列表。The home screen has no title bar of its own, so the tab's list
 * sits under its own bar with the fragment's title, which the list's actions and hints use.
 */
public class ArticleListActivity extends ArticleListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        if (mRootHintView != null) {
            return content;
        }
        mRootHintView = new HintViewFramelayout(getActivity(), content);
        mRootHintView.getActionBar().setTitle(getTitle());
        mActionBarView = mRootHintView.getActionBar();
        return mRootHintView;
    }
}
