/*
 * Registers the consultation module with the module framework under the name ngr_consult. Every
 * lifecycle hook is empty, so creation, restore, login, logout, foreground, background and
 * low-memory events do no work here.
 */
package com.syteza.ngaridoctor.consultation.module;

import com.syteza.ngarihealth.easymodule.ModuleLifecycle;
import com.syteza.ngarihealth.easymodule.annotation.Module;

@Module("ngr_consult")
public class ConsultationModule implements ModuleLifecycle {
    @Override
    public void onCreate() {

    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onLowMemory() {

    }
}
