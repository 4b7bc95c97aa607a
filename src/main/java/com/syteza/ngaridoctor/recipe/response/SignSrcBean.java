/*
 * Groups the recipe and its detail lines that signing needs, kept together in one Serializable
 * holder.
 */
package com.syteza.ngaridoctor.recipe.response;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.Serializable;
import java.util.List;

/**
 * 签名需要的原始数据
 */
public class SignSrcBean implements Serializable {

    /**
     * The field is named mRecipe but its accessors are getRecipe and setRecipe, so the property
     * name is recipe.
     */
    private Recipe mRecipe;

    private List<Recipedetail> recipedetailList;


    public Recipe getRecipe() {
        return mRecipe;
    }

    public void setRecipe(Recipe recipe) {
        mRecipe = recipe;
    }

    /**
     * Returns the list as set, or null if it was never set.
     */
    public List<Recipedetail> getRecipedetailList() {
        return recipedetailList;
    }

    public void setRecipedetailList(List<Recipedetail> recipedetailList) {
        this.recipedetailList = recipedetailList;
    }
}
