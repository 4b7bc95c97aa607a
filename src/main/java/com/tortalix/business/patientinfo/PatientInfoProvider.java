/*
 * Hands the current patient to fragments and views, declared to return non-null.
 */
package com.tortalix.business.patientinfo;

import android.support.annotation.NonNull;

import com.tortalix.common.doctor.model.PatientInfo;

public interface PatientInfoProvider {
    @NonNull
    PatientInfo getPatientInfo();
}
