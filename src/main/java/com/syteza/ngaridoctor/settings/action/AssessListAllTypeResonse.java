/*
 * A concrete, Serializable ArrayList type holding AssessHisBean records.
 */
package com.syteza.ngaridoctor.settings.action;

import eh.entity.bus.AssessHisBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AssessListAllTypeResonse extends ArrayList<AssessHisBean> implements Serializable {
}
