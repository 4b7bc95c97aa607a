package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ranking messages of a session: the rankings they announce.
 */
public class RankMessageResponse implements Serializable {
    public ArrayList<RankingInfo> list;
}
