package com.syteza.ngaridoctor.recipe.common;

import eh.entity.base.DrugList;

import java.util.ArrayList;

/**
 * The herbs picked on the Chinese medicine search screen, kept while it is open.
 */
public class SelectedDrugCache {
    public static ArrayList<DrugList> drugs = new ArrayList<>();
}
