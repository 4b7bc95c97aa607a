package com.syteza.ngaridoctor.recipe.common;

/**
 * State shared by the recipe screens.
 */
public class RecipeCommon {
    /**
     * How many drug editors are started and not paused; raised in onStart, lowered in onPause.
     */
    public static int startCount = 0;
}
