package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's doctor-team calls: a member's permissions in a team (edit the team,
 * edit comments), kept in memory as the team's leader sets them (the leader has them by his role),
 * the team's members, and a department's doctors to add to it; the doctors to choose from for a
 * business (推荐医生's list) and a search for doctors by name, good-at field, department, title and area.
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
        // Args: the doctor, start, business type: the doctors he may choose for that business (the
        // seed's doctors but himself, no teams, no pharmacists), ten a page, as the department's list tells them.
        StandinServer.register("basic.queryDoctorService", "findDocByRequestDocId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int skip = args.get(1).getAsInt();
                JsonArray answer = new JsonArray();
                for (JsonObject doctor : choosable(args.get(0).getAsInt())) {
                    if (skip-- <= 0 && answer.size() < 10) {
                        answer.add(doctor);
                    }
                }
                return answer;
            }
        });
        // SearchDoctorRequest's fields in order: professionCode, area, domain, name, onLine,
        // hasSignalSource, start, bussType, proTitle, mask. The doctors that match each one given
        // (a part of the name or of the good-at field; the department's profession; the hospital's area).
        StandinServer.register("basic.doctorService", "searchDoctorWithTeam", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int skip = args.get(6).getAsInt();
                JsonArray answer = new JsonArray();
                for (JsonObject doctor : choosable(call.doctor().get("doctorId").getAsInt())) {
                    JsonObject organ = StandinServer.find("organs", "organId", doctor.get("organ").getAsInt());
                    if (matches(doctor, "name", args.get(3), true) && matches(doctor, "domain", args.get(2), true)
                            && matches(doctor, "profession", args.get(0), false) && matches(doctor, "proTitle", args.get(8), false)
                            && inArea(organ, args.get(1)) && skip-- <= 0) {
                        answer.add(doctor);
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

    /** The doctors other than this one that a doctor can choose for a business, each with whether he has sources to book and takes consultations. */
    private static java.util.List<JsonObject> choosable(int doctorId) {
        java.util.List<JsonObject> doctors = new java.util.ArrayList<>();
        for (JsonElement e : StandinServer.data().getAsJsonArray("doctors")) {
            JsonObject doctor = e.getAsJsonObject();
            if (doctor.get("doctorId").getAsInt() != doctorId && doctor.has("userType") && !doctor.get("userType").isJsonNull()
                    && doctor.get("userType").getAsInt() == 1) {
                JsonObject row = CloudClinicServices.withHaveAppoint(doctor);
                row.addProperty("isOpen", true);
                doctors.add(row);
            }
        }
        return doctors;
    }

    /** Whether the hospital lies in the asked area (a region code and the codes under it), or none was asked. */
    private static boolean inArea(JsonObject organ, JsonElement area) {
        return area == null || area.isJsonNull() || area.getAsString().isEmpty()
                || organ != null && organ.has("addrArea") && organ.get("addrArea").getAsString().startsWith(area.getAsString());
    }

    /** Whether the row's field holds the asked value (a part of it where contained), or nothing was asked. */
    private static boolean matches(JsonObject row, String field, JsonElement asked, boolean contained) {
        if (asked == null || asked.isJsonNull() || asked.getAsString().trim().isEmpty()) {
            return true;
        }
        String value = row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
        String wanted = asked.getAsString().trim();
        return contained ? value.toLowerCase().contains(wanted.toLowerCase()) : value.equals(wanted);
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
