/*
 * Serializable holder for one response that carries a list of body parts and a list of organ check
 * items side by side.
 */
package com.syteza.ngaridoctor.examine.data;

import eh.entity.base.CheckPart;
import eh.entity.base.OrganCheckItem;

import java.io.Serializable;
import java.util.ArrayList;

public class BodyAndItemBean implements Serializable {
    public ArrayList<CheckPart> OrganItemBodys;
    public ArrayList<OrganCheckItem> OrganCheckItems;

}
