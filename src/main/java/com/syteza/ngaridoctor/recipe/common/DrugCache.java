package com.syteza.ngaridoctor.recipe.common;

import eh.entity.base.DrugList;

import java.util.ArrayList;

/**
 * The picked herbs as the list adapter sees them; the same list as SelectedDrugCache.drugs, so a
 * removal here is seen by the drug search.
 */
public class DrugCache {
    public static ArrayList<DrugList> selectedDrugs = SelectedDrugCache.drugs;
}
