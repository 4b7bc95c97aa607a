package com.syteza.ngaridoctor.transfer;

import java.io.Serializable;
import java.util.List;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;

/**
 * The body of getTransferDetail: the transfer, its patient, the requesting doctor and the
 * appointment records made for it.
 */
public class TransferDetailModel implements Serializable {
    public Transfer transfer;
    public Patient patient;
    public Doctor requestDoctor;
    public List<AppointRecord> appointRecords;
}
