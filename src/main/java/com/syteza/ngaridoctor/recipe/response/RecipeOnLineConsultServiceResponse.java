package com.syteza.ngaridoctor.recipe.response;

import java.util.ArrayList;

/**
 * The preset causes a doctor can pick when sending a consult back.
 */
public class RecipeOnLineConsultServiceResponse extends ArrayList<String> {
}
