package com.syteza.ngaridoctor.http.response;

public class HasFilingBean {

    //    {"hasFiling":true,"businessType":"f_eps_heyuan"}
    public boolean hasFiling;//true 为已备案 false 未备案，grid-list 已备案的业务
    /**
     * Names the business the filing covers, as in the example above.
     */
    public String businessType;
}
