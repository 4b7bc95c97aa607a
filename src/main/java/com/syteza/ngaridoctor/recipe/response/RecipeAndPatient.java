package com.syteza.ngaridoctor.recipe.response;

import eh.entity.cdr.Recipe;
import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * One row of the recipe lists: a recipe with the patient it was written for.
 */
public class RecipeAndPatient implements Serializable {
    public Recipe recipe;
    public Patient patient;

    public Recipe getRecipe() {
        return recipe;
    }

    public Patient getPatient() {
        return patient;
    }
}
