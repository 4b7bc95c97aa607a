package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's doctor-team permission calls: a member's permissions in a team
 * (edit the team, edit comments), kept in memory as the team's leader sets them.
 */
final class TeamServices {

    static {
        StandinServer.register("pm.doctorPermissionService", "getDoctorPermission", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject permission = permission(args.get(0).getAsInt(), args.get(1).getAsInt());
                // asked for his own patients (the team id is the doctor's own), a doctor edits them
                if (args.get(0).getAsInt() == args.get(1).getAsInt()) {
                    permission = permission.deepCopy();
                    permission.addProperty("editGroup", 1);
                    permission.addProperty("editComment", 1);
                }
                return permission;
            }
        });
        StandinServer.register("pm.doctorPermissionService", "updateDoctorPermission", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject permission = permission(posted.get("doctorId").getAsInt(), posted.get("teamId").getAsInt());
                for (String field : new String[]{"editGroup", "editComment"}) {
                    if (posted.has(field)) {
                        permission.add(field, posted.get(field));
                    }
                }
                return permission;
            }
        });
    }

    /** The member's permissions, none until the leader gives some. */
    private static JsonObject permission(int doctorId, int teamId) {
        JsonObject data = StandinServer.data();
        if (!data.has("doctorPermissions")) {
            data.add("doctorPermissions", new JsonArray());
        }
        for (JsonElement e : data.getAsJsonArray("doctorPermissions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("doctorId").getAsInt() == doctorId && p.get("teamId").getAsInt() == teamId) {
                return p;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("doctorId", doctorId);
        p.addProperty("teamId", teamId);
        p.addProperty("editGroup", 0);
        p.addProperty("editComment", 0);
        data.getAsJsonArray("doctorPermissions").add(p);
        return p;
    }

    private TeamServices() {
    }
}
