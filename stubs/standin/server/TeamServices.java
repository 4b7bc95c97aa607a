package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's doctor-team calls: a member's permissions in a team (edit the team,
 * edit comments), kept in memory as the team's leader sets them (the leader has them by his role),
 * the team's members, and a department's doctors to add to it.
 */
final class TeamServices {

    static {
        StandinServer.register("pm.doctorPermissionService", "getDoctorPermission", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject permission = permission(args.get(0).getAsInt(), args.get(1).getAsInt());
                // asked for his own patients (the team id is the doctor's own), a doctor edits them;
                // the team's leader has the rights by his role
                if (args.get(0).getAsInt() == args.get(1).getAsInt() || leads(args.get(0).getAsInt(), args.get(1).getAsInt())) {
                    permission = permission.deepCopy();
                    permission.addProperty("editGroup", 1);
                    permission.addProperty("editComment", 1);
                }
                return permission;
            }
        });
        // Args: business type, department, organ, flag: the department's doctors (no teams, no
        // pharmacists), each with whether he has cloud sources to book.
        StandinServer.register("basic.queryDoctorService", "queryDoctorList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray answer = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("doctors")) {
                    JsonObject doctor = e.getAsJsonObject();
                    if (doctor.has("department") && doctor.get("department").getAsInt() == args.get(1).getAsInt()
                            && doctor.get("organ").getAsInt() == args.get(2).getAsInt()
                            && doctor.has("userType") && doctor.get("userType").getAsInt() == 1) {
                        answer.add(CloudClinicServices.withHaveAppoint(doctor));
                    }
                }
                return answer;
            }
        });
        // Args: the team's doctor id, the members to keep or add with their leader flags.
        StandinServer.register("opbase.doctorGroupOpService", "manageDoctorGroups", new Handler() {
            @Override
            public Object handle(Call call) throws StandinServer.RpcException {
                JsonArray args = call.args.getAsJsonArray();
                int teamId = args.get(0).getAsInt();
                if (StandinServer.find("doctors", "doctorId", teamId) == null) {
                    throw new StandinServer.RpcException(404, "团队不存在");
                }
                manage(teamId, args.get(1).getAsJsonObject());
                return "";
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

    /** The team's whole membership after a change: member id to leader flag (1 leader, 2 manager, 0 member). */
    private static void manage(int teamId, JsonObject leaders) {
        JsonArray members = StandinServer.data().getAsJsonArray("teamMembers");
        for (int i = members.size() - 1; i >= 0; i--) {
            JsonObject m = members.get(i).getAsJsonObject();
            if (m.get("doctorId").getAsInt() == teamId && !leaders.has(m.get("memberId").getAsString())) {
                members.remove(i);
            }
        }
        for (String memberId : leaders.keySet()) {
            JsonObject member = null;
            for (JsonElement e : members) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("doctorId").getAsInt() == teamId && m.get("memberId").getAsString().equals(memberId)) {
                    member = m;
                }
            }
            if (member == null) {
                member = new JsonObject();
                member.addProperty("doctorId", teamId);
                member.addProperty("memberId", Integer.parseInt(memberId));
                members.add(member);
            }
            member.add("leader", leaders.get(memberId));
        }
    }

    /** Whether the doctor is the team's leader. */
    private static boolean leads(int doctorId, int teamId) {
        for (JsonElement e : StandinServer.data().getAsJsonArray("teamMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("doctorId").getAsInt() == teamId && m.get("memberId").getAsInt() == doctorId
                    && m.get("leader").getAsInt() == 1) {
                return true;
            }
        }
        return false;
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
