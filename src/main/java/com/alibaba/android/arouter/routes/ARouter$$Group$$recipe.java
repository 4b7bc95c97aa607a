/*
 * Registers the recipe route group: loadInto puts twelve entries into the caller's map, keyed by
 * path. Four are PROVIDER routes: BaseRecipeServiceImpl, addrecipeforthird, addrecipeservice and
 * uploadseal. These resolve to service implementations, and the other eight are ACTIVITY routes
 * that open screens. Each entry uses group "recipe", no parameter type map, priority -1 and extra
 * Integer.MIN_VALUE. Map.put replaces any earlier value for the same key, so a repeated key would
 * silently drop the earlier route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;
import com.syteza.ngaridoctor.recipe.BackChatActivity;
import com.syteza.ngaridoctor.recipe.ChatActivityForEprescribing;
import com.syteza.ngaridoctor.recipe.EprescribingActivity;
import com.syteza.ngaridoctor.recipe.MedicineActivity;
import com.syteza.ngaridoctor.recipe.RecipeDetailActivity;
import com.syteza.ngaridoctor.recipe.SearchForEprescribingActivity;
import com.syteza.ngaridoctor.recipe.moduleservice.AddRecipeForThirdImpl;
import com.syteza.ngaridoctor.recipe.moduleservice.AddRecipeServiceImpl;
import com.syteza.ngaridoctor.recipe.moduleservice.BaseRecipeServiceImpl;
import com.syteza.ngaridoctor.recipe.moduleservice.UploadSealServiceImpl;
import com.syteza.ngaridoctor.recipe.belrerix.BelreRixActivity;

import java.util.Map;

public class ARouter$$Group$$recipe implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This provider key keeps the class name's capitals while its stored path is lowercased, so
    // lookups must use the mixed-case key exactly as written.
    atlas.put("/recipe/BaseRecipeServiceImpl", RouteMeta.build(RouteType.PROVIDER, BaseRecipeServiceImpl.class, "/recipe/baserecipeserviceimpl", "recipe", null, -1, Integer.MIN_VALUE));
    atlas.put("/recipe/addrecipe", RouteMeta.build(RouteType.ACTIVITY, AddRecipeActivity.class, "/recipe/addrecipe", "recipe", null, -1, Integer.MIN_VALUE));
    // For this key and most of the keys below, the key and the stored path are the same
    // all-lowercase string.
    atlas.put("/recipe/addrecipeforthird", RouteMeta.build(RouteType.PROVIDER, AddRecipeForThirdImpl.class, "/recipe/addrecipeforthird", "recipe", null, -1, Integer.MIN_VALUE));
    // Two separate provider classes sit under the neighbouring keys addrecipeforthird and
    // addrecipeservice. Swapping the keys would hand each caller the other implementation, with no
    // error at lookup.
    atlas.put("/recipe/addrecipeservice", RouteMeta.build(RouteType.PROVIDER, AddRecipeServiceImpl.class, "/recipe/addrecipeservice", "recipe", null, -1, Integer.MIN_VALUE));
    // The key keeps mixed case ("/recipe/applyBelreRix") while the path argument is lowercased
    // ("/recipe/applynetca"). Map lookup by key is case-sensitive, so the two spellings are not
    // interchangeable.
    atlas.put("/recipe/applyBelreRix", RouteMeta.build(RouteType.ACTIVITY, BelreRixActivity.class, "/recipe/applynetca", "recipe", null, -1, Integer.MIN_VALUE));
    // The ACTIVITY entries from here to medicine open screens, and the last entry switches back to
    // a provider.
    atlas.put("/recipe/backchat", RouteMeta.build(RouteType.ACTIVITY, BackChatActivity.class, "/recipe/backchat", "recipe", null, -1, Integer.MIN_VALUE));
    atlas.put("/recipe/chatforrecipe", RouteMeta.build(RouteType.ACTIVITY, ChatActivityForEprescribing.class, "/recipe/chatforrecipe", "recipe", null, -1, Integer.MIN_VALUE));
    atlas.put("/recipe/detail", RouteMeta.build(RouteType.ACTIVITY, RecipeDetailActivity.class, "/recipe/detail", "recipe", null, -1, Integer.MIN_VALUE));
    atlas.put("/recipe/eprescribing", RouteMeta.build(RouteType.ACTIVITY, EprescribingActivity.class, "/recipe/eprescribing", "recipe", null, -1, Integer.MIN_VALUE));
    atlas.put("/recipe/medicine", RouteMeta.build(RouteType.ACTIVITY, MedicineActivity.class, "/recipe/medicine", "recipe", null, -1, Integer.MIN_VALUE));
    atlas.put("/recipe/searchforeprescribing", RouteMeta.build(RouteType.ACTIVITY, SearchForEprescribingActivity.class, "/recipe/searchforeprescribing", "recipe", null, -1, Integer.MIN_VALUE));
    // The final entry is a provider, so a lookup of "/recipe/uploadseal" yields a service object
    // built from UploadSealServiceImpl, not a screen to start.
    atlas.put("/recipe/uploadseal", RouteMeta.build(RouteType.PROVIDER, UploadSealServiceImpl.class, "/recipe/uploadseal", "recipe", null, -1, Integer.MIN_VALUE));
  }
}
