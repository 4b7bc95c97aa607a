package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's appointment booking calls: a department's doctors (all, or those with a
 * source on one day), the work dates and the dated sources of a doctor (the seed's "cloudSources",
 * one entry per doctor and day), and the doctors 智能辅诊 recommends (the seed's "screenRecommends").
 */
final class AppointServices {

    static {
        StandinServer.register("basic.queryDoctorService", "queryDoctorListTransferWithApp", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray answer = new JsonArray();
                for (JsonObject listed : departmentDoctors(args.get(1).getAsInt(), args.get(2).getAsInt())) {
                    answer.add(listed);
                }
                return answer;
            }
        });
        // a department's doctors with a source on one day: department, organ, day (yyyy-MM-dd), start, limit (0: all)
        StandinServer.register("basic.doctorService", "effectiveSourceDoctors", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int organId = args.get(1).getAsInt();
                JsonArray answer = new JsonArray();
                int skip = args.get(3).getAsInt();
                for (JsonObject listed : departmentDoctors(args.get(0).getAsInt(), organId)) {
                    boolean onDay = false;
                    for (JsonObject day : days(organId, listed.get("doctorId").getAsInt())) {
                        onDay |= day.get("workDate").getAsString().startsWith(args.get(2).getAsString());
                    }
                    if (onDay && skip-- <= 0 && (args.get(4).getAsInt() == 0 || answer.size() < args.get(4).getAsInt())) {
                        answer.add(listed);
                    }
                }
                return answer;
            }
        });
        // a department's work dates: the days its doctors have sources
        StandinServer.register("appoint.appointSourceService", "effectiveWorkDates", new Handler() {
            @Override
            public Object handle(Call call) {
                return dates(call.args.getAsJsonArray().get(1).getAsInt(), 0);
            }
        });
        StandinServer.register("appoint.appointSourceService", "findEffectiveWorkDates", new Handler() {
            @Override
            public Object handle(Call call) {
                // doctor id, source type
                return dates(0, call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        // a doctor's dated sources (of one day, or all), grouped by organ and profession: doctor id, source type, day
        StandinServer.register("appoint.appointSourceService", "searchDoctorDateSourcesByDate", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray groups = new JsonArray();
                for (JsonObject day : days(0, args.get(0).getAsInt())) {
                    if (!args.get(2).isJsonNull() && !day.get("workDate").getAsString().startsWith(args.get(2).getAsString())) {
                        continue;
                    }
                    JsonObject source = day.deepCopy();
                    source.remove("sources");
                    // the day's weekday, its sources and those not yet booked
                    String workDate = day.get("workDate").getAsString().substring(0, 10);
                    source.addProperty("week", "周" + "一二三四五六日".charAt(java.time.LocalDate.parse(workDate).getDayOfWeek().getValue() - 1));
                    source.addProperty("totalNum", day.getAsJsonArray("sources").size());
                    source.addProperty("sourceNum", free(day));
                    JsonArray dateSource = new JsonArray();
                    dateSource.add(source);
                    JsonObject group = new JsonObject();
                    group.add("organName", day.get("oragnIDText"));
                    group.add("professionName", day.get("professionName"));
                    group.add("dateSource", dateSource);
                    groups.add(group);
                }
                return groups;
            }
        });
        // the doctor's service settings (the exam screens read checkLabPermissions)
        StandinServer.register("basic.consultSetService", "getBeanByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("consultSets", "doctorId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        // 智能辅诊: the doctors the seed's "screenRecommends" name for a disease type in an organ, each with
        // its service settings: type, organ, start, limit
        StandinServer.register("ds.screenRecommendService", "findRecommendDoctors", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray rows = new JsonArray();
                int index = 0;
                for (JsonElement e : StandinServer.data().getAsJsonArray("screenRecommends")) {
                    JsonObject recommend = e.getAsJsonObject();
                    if (recommend.get("type").getAsInt() != args.get(0).getAsInt() || recommend.get("organId").getAsInt() != args.get(1).getAsInt()
                            || index++ < args.get(2).getAsInt() || rows.size() >= args.get(3).getAsInt()) {
                        continue;
                    }
                    int doctorId = recommend.get("doctorId").getAsInt();
                    JsonObject doctor = StandinServer.find("doctors", "doctorId", doctorId).deepCopy();
                    if (!doctor.has("departmentText")) {
                        doctor.add("departmentText", StandinServer.find("departments", "deptId", doctor.get("department").getAsInt()).get("name"));
                    }
                    JsonObject set = StandinServer.find("consultSets", "doctorId", doctorId);
                    if (set == null) {
                        // a doctor who has set nothing has each service off
                        set = new JsonObject();
                        set.addProperty("doctorId", doctorId);
                    }
                    JsonObject row = new JsonObject();
                    row.add("doctorDTO", doctor);
                    row.add("consultSetDTO", set);
                    rows.add(row);
                }
                return rows;
            }
        });
        StandinServer.register("basic.doctorTabService", "getTransferTypeByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                // no transfer-center accounts here
                return false;
            }
        });
    }

    /** A department's doctors in an organ, each a copy saying whether the doctor has sources to book (haveAppoint). */
    private static java.util.List<JsonObject> departmentDoctors(int department, int organId) {
        java.util.List<JsonObject> doctors = new java.util.ArrayList<>();
        for (JsonElement e : StandinServer.data().getAsJsonArray("doctors")) {
            JsonObject doctor = e.getAsJsonObject();
            if (doctor.has("department") && doctor.get("department").getAsInt() == department && doctor.get("organ").getAsInt() == organId) {
                JsonObject listed = doctor.deepCopy();
                listed.addProperty("haveAppoint", days(organId, doctor.get("doctorId").getAsInt()).isEmpty() ? 0 : 1);
                doctors.add(listed);
            }
        }
        return doctors;
    }

    /** The seed's source days of an organ (any unless organId is given), of one doctor unless doctorId is 0. */
    private static java.util.List<JsonObject> days(int organId, int doctorId) {
        java.util.List<JsonObject> days = new java.util.ArrayList<>();
        for (JsonElement e : StandinServer.data().getAsJsonArray("cloudSources")) {
            JsonObject day = e.getAsJsonObject();
            if ((organId == 0 || day.get("oragnID").getAsInt() == organId) && (doctorId == 0 || day.get("doctorID").getAsInt() == doctorId)) {
                days.add(day);
            }
        }
        return days;
    }

    /** Whether an appointment or a cloud clinic still waiting for its visit (not cancelled) holds the source. */
    static boolean booked(int appointSourceId) {
        for (String kept : new String[]{"appointRecords", "cloudClinics"}) {
            for (JsonElement e : StandinServer.data().getAsJsonArray(kept)) {
                JsonObject record = e.getAsJsonObject();
                if (record.has("appointSourceId") && record.get("appointSourceId").getAsInt() == appointSourceId
                        && (!record.has("appointStatus") || record.get("appointStatus").getAsInt() == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A source day's count: its sources that none holds. */
    static int free(JsonObject day) {
        int free = 0;
        for (JsonElement s : day.getAsJsonArray("sources")) {
            free += booked(s.getAsJsonObject().get("appointSourceId").getAsInt()) ? 0 : 1;
        }
        return free;
    }

    private static JsonArray dates(int organId, int doctorId) {
        JsonArray dates = new JsonArray();
        for (JsonObject day : days(organId, doctorId)) {
            JsonObject date = new JsonObject();
            String workDate = day.get("workDate").getAsString().substring(0, 10);
            date.addProperty("date", workDate);
            date.addProperty("week", "周" + "一二三四五六日".charAt(java.time.LocalDate.parse(workDate).getDayOfWeek().getValue() - 1));
            dates.add(date);
        }
        return dates;
    }

    private AppointServices() {
    }
}
