package com.syteza.ngaridoctor.lightlive.https.response;

import java.io.Serializable;

/**
 * The answer to saving a course draft.
 */
public class Live_createOrUpdateCourseResponse implements Serializable {
}
