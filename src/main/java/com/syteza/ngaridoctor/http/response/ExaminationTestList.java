/*
 * Response that is itself an ArrayList of ExaminationTestItem entries and has no extra fields.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ExaminationTestItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ExaminationTestList extends ArrayList<ExaminationTestItem> implements Serializable {
}
