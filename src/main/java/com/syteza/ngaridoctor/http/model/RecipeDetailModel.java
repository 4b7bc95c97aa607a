/*
 * Groups a Recipe, its Patient, detail lines, extension and reason lists with several public flags
 * and strings into one Serializable object; no method builds or checks it, so callers fill the
 * fields directly.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.cdr.ReasonAndDetail;
import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

public class RecipeDetailModel implements Serializable {
    public Recipe recipe;
    public Patient patient;
    /**
     * Typed as Patient.Guardian, not the nested RecipeDetailModel.Guardian declared below, so the
     * two types are not interchangeable when assigning this field.
     */
    public Patient.Guardian guardian;
    public List<Medicines> medicines;
    public boolean childRecipeFlag;

    public boolean medicalFlag;

    public List<Recipedetail> recipedetails;

    public Recipe.RecipeExtend recipeExtend;
    public List<ReasonAndDetail> reasonAndDetails;

    public boolean cancelFlag;
    public String cancelReason;
    public boolean secondSignFlag;
    public String doctorSignImg;
    public String checkerSignImg;

    public boolean showReferencePrice;
    public String tips;

    public static class Guardian implements Serializable {
        public int age;
        public String name;
        public String sex;
    }
}
