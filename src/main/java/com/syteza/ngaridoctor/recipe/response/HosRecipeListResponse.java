/*
 * Holds the reply of getHosRecipeList: the patient and a list of hospital recipes, each with its
 * detail lines.
 */
package com.syteza.ngaridoctor.recipe.response;

import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

/**
 * 处方单信息返回体
 */
public class HosRecipeListResponse implements Serializable {
    public Patient patient;
    public List<HisRecipeBean> hisRecipe;

    /**
     * Every field is a public String except detailData, including signDate, so any date parsing is
     * left to the reader.
     */
    public static class HisRecipeBean implements Serializable{
        public String recipeType;
        public String recipeCode;
        public String clinicOrganText;
        public String departText;
        public String departName;
        public String diseaseName;
        public String organDiseaseName;
        public String signDate;
        public List<Recipedetail> detailData;
    }

}
