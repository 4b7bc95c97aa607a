/*
 * Transfer patients split into unfinished and completed lists; either stays null when not
 * provided.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.TransferPatient;

import java.io.Serializable;
import java.util.ArrayList;

public class TransferListResponse implements Serializable{
    public ArrayList<TransferPatient> unfinished;
    public ArrayList<TransferPatient> completed;
}
