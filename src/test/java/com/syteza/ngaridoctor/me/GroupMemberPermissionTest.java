package com.syteza.ngaridoctor.me;

import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Team member permissions: the leader of the Heart Team opens member Liu Fang's permissions from
 * the team's power settings and lets her edit the team; the server keeps it and the page shows it
 * when opened again. A switch tapped while the member's permissions failed to load changes none of
 * them on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberPermissionTest {

    @Test
    public void leaderLetsAMemberEditTheTeam() throws Exception {
        Host host = Host.loggedIn();
        // as the power settings' member row opens it: team, member, member's name, member's and user's leader types
        GroupMemberPermissionActivity.start(host.current(), 201, 103, "Liu Fang", 0, 1);
        // the toggles are there at once; a tap flips the permission loaded, which sets their drawables
        host.until(() -> loaded(host.find("editGroup")));
        host.step("click editGroup");

        host.until(() -> kept() != null && kept().get("editGroup").getAsInt() == 1);
        JsonObject kept = StandinServer.find("doctorPermissions", "doctorId", 103);
        assertEquals(1, kept.get("editGroup").getAsInt());
        assertEquals(201, kept.get("teamId").getAsInt());
        android.app.Activity first = host.current();
        GroupMemberPermissionActivity.start(host.current(), 201, 103, "Liu Fang", 0, 1);
        host.until(() -> host.current() != first && ((ToggleButton) host.current().findViewById(R.id.editGroup)).isChecked());
        assertTrue(((ToggleButton) host.current().findViewById(R.id.editGroup)).isChecked());
    }

    @Test
    public void switchTappedAfterAFailedLoadKeepsTheOtherPermission() throws Exception {
        Host host = Host.loggedIn();
        // member Zhou Jie may reply to the team's comments; the first load of his permissions fails
        JsonObject held = new JsonObject();
        held.addProperty("doctorId", 104);
        held.addProperty("teamId", 201);
        held.addProperty("editGroup", 0);
        held.addProperty("editComment", 1);
        if (!StandinServer.data().has("doctorPermissions")) {
            StandinServer.data().add("doctorPermissions", new com.google.gson.JsonArray());
        }
        StandinServer.data().getAsJsonArray("doctorPermissions").add(held);
        java.lang.reflect.Field handlers = StandinServer.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        String key = "pm.doctorPermissionService.getDoctorPermission";
        StandinServer.Handler load = ((java.util.Map<String, StandinServer.Handler>) handlers.get(null)).get(key);
        java.util.concurrent.atomic.AtomicBoolean failed = new java.util.concurrent.atomic.AtomicBoolean();
        StandinServer.register("pm.doctorPermissionService", "getDoctorPermission", call -> {
            failed.set(true);
            throw new StandinServer.RpcException(500, "busy");
        });
        try {
            GroupMemberPermissionActivity.start(host.current(), 201, 104, "Zhou Jie", 0, 1);
            host.until(failed::get);
            host.step("click editGroup");
        } finally {
            StandinServer.register("pm.doctorPermissionService", "getDoctorPermission", load);
        }

        // opened again, the page shows what the server keeps
        android.app.Activity first = host.current();
        GroupMemberPermissionActivity.start(host.current(), 201, 104, "Zhou Jie", 0, 1);
        host.until(() -> host.current() != first && ((ToggleButton) host.current().findViewById(R.id.editComment)).isChecked());
        assertEquals(1, held.get("editComment").getAsInt());
        assertTrue(((ToggleButton) host.current().findViewById(R.id.editComment)).isChecked());
    }

    /** Liu Fang's permissions as the server keeps them, or null. */
    private static JsonObject kept() {
        return StandinServer.data().has("doctorPermissions") ? StandinServer.find("doctorPermissions", "doctorId", 103) : null;
    }

    /** Whether the switch shows the drawable that the screen sets on it from the loaded state (on and off share it here). */
    private static boolean loaded(android.view.View toggle) {
        android.graphics.drawable.Drawable shown = toggle.getBackground();
        return shown != null && shown.getConstantState() == toggle.getContext().getDrawable(R.drawable.ngr_settings_guan).getConstantState();
    }
}
