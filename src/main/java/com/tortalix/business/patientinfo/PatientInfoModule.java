/*
 * Registers the patient info module with the router under its path; its init step only logs the
 * context it receives and does no other setup.
 */
package com.tortalix.business.patientinfo;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.common.module.RouterImpl;
import com.tortalix.lib.common.log.L;
import com.tortalix.modules.impl.IPatientInfoModule;

@Route(path = "/patientinfo/PatientInfoModule")
public class PatientInfoModule extends RouterImpl implements IPatientInfoModule {
    @Override
    public void init(Context context) {
        L.d(this, "init", "context = " + context);
    }

}
