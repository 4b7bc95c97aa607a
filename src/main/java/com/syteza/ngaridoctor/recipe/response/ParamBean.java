/*
 * Carries the risk tip text and its title returned by getDoctorRiskTip.
 */
package com.syteza.ngaridoctor.recipe.response;

import java.io.Serializable;

public class ParamBean implements Serializable {
    public String doctorRiskTip;
    public String doctorRiskTipTitle;
}
