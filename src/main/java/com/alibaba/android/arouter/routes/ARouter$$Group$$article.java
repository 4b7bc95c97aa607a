/*
 * Registers the article group's three routes when loadInto is called: two ACTIVITY screens and one
 * FRAGMENT, articlelist, which resolves to a fragment object instead of a started screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.information.ArticleDetailWebViewActivity;
import com.syteza.ngaridoctor.information.ArticleListFragment;
import com.syteza.ngaridoctor.information.SelectArticleActivity;

import java.util.Map;

public class ARouter$$Group$$article implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key has a capital D but the stored path is all lowercase. A lookup must use the key's
    // exact casing, and the RouteMeta then reports the lowercase form.
    atlas.put("/article/articleDetaile", RouteMeta.build(RouteType.ACTIVITY, ArticleDetailWebViewActivity.class, "/article/articledetaile", "article", null, -1, -2147483648));
    atlas.put("/article/articlelist", RouteMeta.build(RouteType.FRAGMENT, ArticleListFragment.class, "/article/articlelist", "article", null, -1, -2147483648));
    atlas.put("/article/selectarticle", RouteMeta.build(RouteType.ACTIVITY, SelectArticleActivity.class, "/article/selectarticle", "article", null, -1, -2147483648));
  }
}
