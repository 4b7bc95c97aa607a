/*
 * Plain serializable holder; the getters just return the public fields, and drugNames stays null
 * when never set.
 */
package com.hyphenate.easeui.model;

import java.io.Serializable;
import java.util.List;

/**
 * 处方消息的参数（消息 ext 的 custom 字段）
 */
public class RecipeTagMsg implements Serializable {
    public String title;
    public int recipeId;
    public List<String> drugNames;

    public int getRecipeId() {
        return recipeId;
    }

    public List<String> getDrugNames() {
        return drugNames;
    }
}
