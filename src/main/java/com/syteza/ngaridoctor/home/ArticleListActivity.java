package com.syteza.ngaridoctor.home;

import com.syteza.ngaridoctor.information.ArticleListFragment;

/**
 * 首页"资讯"标签页：资讯列表。
 */
public class ArticleListActivity extends ArticleListFragment {
}
