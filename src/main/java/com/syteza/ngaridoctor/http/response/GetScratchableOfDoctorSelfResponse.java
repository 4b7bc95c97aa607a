/*
 * Response that is itself an ArrayList of ActionItem entries and has no extra fields.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ActionItem;

import java.io.Serializable;
import java.util.ArrayList;

public class GetScratchableOfDoctorSelfResponse extends ArrayList<ActionItem> implements Serializable {
}
