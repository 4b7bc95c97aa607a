/*
 * Serializable subtype of Recipedetail that adds no fields of its own.
 */
package com.syteza.ngaridoctor.inquire.http.response;

import eh.entity.cdr.Recipedetail;

import java.io.Serializable;

public class HosRecordDetails extends Recipedetail implements Serializable {
}
