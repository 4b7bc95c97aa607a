/*
 * Maps the reply to a prescription signing call: a code and a body with the recipe and consult
 * ids, source, messages and result flags.
 */
package com.syteza.ngaridoctor.http.response_legency;

/**
 * 处方CA签名返回的响应实体
 */
public class RecipeBean {

    public BodyBean body;
    public int code;



    /**
     * The booleans default to false and the ints to 0 when the reply omits them.
     */
    public static class BodyBean {

        public int recipeId;
        public String msg;
        public boolean scanDrugStock;
        public int bussSource;
        public int consultId;
        public String errorMsg;
        public boolean errorFlag;
        public boolean signResult;

    }
}
