/*
 * Registers the module under its router path. Its init step only writes a debug log line with the
 * given context.
 */
package com.tortalix.business.deptspatient;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.common.module.RouterImpl;
import com.tortalix.lib.common.log.L;
import com.tortalix.modules.impl.IDeptsPatientModule;

@Route(path = "/deptspatient/DeptsPatientModule")
public class DeptsPatientModule extends RouterImpl implements IDeptsPatientModule {
    @Override
    public void init(Context context) {
        L.d(this, "init", "context = " + context);
    }
}
