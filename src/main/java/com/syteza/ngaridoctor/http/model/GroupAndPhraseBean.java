/*
 * Bundles a list of PhraseGroupBean entries and a list of PhraseDetail entries; both are public
 * and null until assigned.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.PhraseGroupBean;

import java.io.Serializable;
import java.util.List;

public class GroupAndPhraseBean implements Serializable {

    public List<PhraseGroupBean> group;
    public List<PhraseDetail> list;
}
