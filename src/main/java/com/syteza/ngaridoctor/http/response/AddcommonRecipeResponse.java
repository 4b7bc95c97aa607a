package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 常用方列表
 */
public class AddcommonRecipeResponse extends ArrayList<CommonRecipe> implements Serializable {
}
