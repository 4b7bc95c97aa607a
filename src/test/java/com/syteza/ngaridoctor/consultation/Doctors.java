package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.facade.Postcard;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

/** A seed doctor logged in (the login screen's slider check aside), on the screen a route opens. */
final class Doctors {
    private Doctors() {
    }

    static Host open(int doctorId, Postcard route) {
        LoginManager.getInstance().loginWithPassword("138000000" + (doctorId - 100 < 10 ? "0" : "") + (doctorId - 100), "doctor" + doctorId, null);
        Host host = new Host();
        // the login's answer: the doctor of this run (a new run reads none back)
        host.until(() -> AppSession.doctor != null);
        route.navigation(RuntimeEnvironment.getApplication());
        host.settle(2000);
        return host;
    }

    /** Doctor 101's login from the launcher, with the prompts that he closes. */
    static final String LOGIN_101 = "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说";
    /** Doctor 102's. */
    static final String LOGIN_102 = "click 同意;type username 13800000002;type pwd doctor102;slide;click 登录;click 取消;click 以后再说;click 关闭";

    /** The app started from the launcher, and a person's steps (separated by ";") done. */
    static Host launch(String steps) throws Exception {
        Host host = new Host();
        host.start();
        return steps(host, steps);
    }

    static Host steps(Host host, String steps) throws Exception {
        for (String step : steps.split(";")) {
            host.step(step);
        }
        return host;
    }

    /** The consultation as the stand-in keeps it. */
    static JsonObject meetClinic(int id) {
        for (JsonElement e : StandinServer.data().getAsJsonArray("meetClinics")) {
            if (e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
