/*
 * One common recipe: its id, name and an int recipe type.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 常用方
 */
public class CommonRecipe implements Serializable {
    public int commonRecipeId;
    public String commonRecipeName;
    public int recipeType;
}
