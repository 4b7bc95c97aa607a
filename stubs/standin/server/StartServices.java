package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for what the app calls from its start to the home screen: the login page's slider
 * check (the H5 page that hands its result to the app), the doctor's notification settings and
 * the home screen's start calls (the banners of home and of the patient tab among them), from the
 * seed data.
 */
final class StartServices {
    static {
        StandinServer.registerRest("nc_login_h5.html", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                String token = UUID.randomUUID().toString();
                String sessionId = UUID.randomUUID().toString();
                answer.addProperty("nc_token", token);
                answer.addProperty("sessionid", sessionId);
                answer.addProperty("sig", Integer.toHexString((token + sessionId).hashCode()));
                return answer;
            }
        });
        StandinServer.register("basic.userNotifyConfigService", "getUserNotifyConfig", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonElement config = list("notifyConfigs").size() == 0 ? null : StandinServer.find("notifyConfigs", "loginId", call.args.getAsJsonArray().get(0).getAsString());
                if (config != null) {
                    return config;
                }
                JsonObject off = new JsonObject();
                off.addProperty("status", "0");
                off.addProperty("startTime", "");
                off.addProperty("endTime", "");
                return off;
            }
        });
        StandinServer.register("ev.evaluationCollectService", "getDoctorNewEvaluationStatus", new Handler() {
            @Override
            public Object handle(Call call) {
                return count("evaluations", call.doctor(), true) > 0 ? 1 : 0;
            }
        });
        StandinServer.register("eh.recipeCheckService", "getUncheckRecipeFlag", new Handler() {
            @Override
            public Object handle(Call call) {
                return count("recipes", call.doctor(), false) > 0;
            }
        });
        StandinServer.register("basic.doctorService", "hasBusOpen", new Handler() {
            @Override
            public Object handle(Call call) {
                return String.valueOf(count("consultSets", call.doctor(), false) > 0);
            }
        });
        // the banners of the doctor's hospital: all on home, those of a type at the start (doctorId, type)
        StandinServer.register("eh.bannerService", "findBannerByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                return banners(call.doctor(), null);
            }
        });
        StandinServer.register("eh.bannerService", "findBannerByDoctorIdAndType", new Handler() {
            @Override
            public Object handle(Call call) {
                return banners(call.doctor(), call.args.getAsJsonArray().get(1).getAsString());
            }
        });
        // (doctorId): the banners of the patient tab (its follow-up banner), the doctor's hospital's
        StandinServer.register("eh.bannerService", "findFollowBannerByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                return banners(call.doctor(), null);
            }
        });
        // Doctor teams: a team is a doctor record (teams: true); its members come from the seed
        // "teamMembers"; follows are kept per doctor and team.
        StandinServer.register("eh.doctorGroup", "getDoctorGroupAndDoctorAndTotalByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                int teamId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonObject body = new JsonObject();
                JsonArray members = new JsonArray();
                boolean in = false;
                for (JsonElement e : list("teamMembers")) {
                    JsonObject member = e.getAsJsonObject();
                    if (member.get("doctorId").getAsInt() == teamId) {
                        JsonObject item = new JsonObject();
                        item.add("memberDoctor", StandinServer.find("doctors", "doctorId", member.get("memberId").getAsInt()));
                        item.add("doctorGroup", member);
                        members.add(item);
                        in |= member.get("memberId").getAsInt() == call.doctor().get("doctorId").getAsInt();
                    }
                }
                body.add("group", members);
                body.add("doctor", StandinServer.find("doctors", "doctorId", teamId));
                body.addProperty("total", members.size());
                body.addProperty("isIn", in);
                return body;
            }
        });
        StandinServer.register("basic.doctorGroupService", "applyJoinGroup", new Handler() {
            @Override
            public Object handle(Call call) {
                return follows().contains(follow(call));
            }
        });
        StandinServer.register("basic.doctorGroupService", "followGroup", new Handler() {
            @Override
            public Object handle(Call call) {
                if (!follows().contains(follow(call))) {
                    follows().add(follow(call));
                }
                return true;
            }
        });
        StandinServer.register("basic.doctorGroupService", "unfollowGroup", new Handler() {
            @Override
            public Object handle(Call call) {
                return follows().remove(follow(call));
            }
        });
    }

    private StartServices() {
    }

    private static JsonArray list(String name) {
        JsonArray list = StandinServer.data().getAsJsonArray(name);
        return list == null ? new JsonArray() : list;
    }

    /** The banners of the doctor's hospital (of the type, or all), their pictures named under the image host. */
    private static JsonArray banners(JsonObject doctor, String type) {
        JsonArray banners = new JsonArray();
        for (JsonElement e : list("banners")) {
            JsonObject banner = e.getAsJsonObject();
            if (banner.get("organId").getAsInt() == doctor.get("organ").getAsInt() && (type == null || type.equals(banner.get("bannerType").getAsString()))) {
                banners.add(banner);
            }
        }
        return banners;
    }

    private static JsonArray follows() {
        if (!StandinServer.data().has("teamFollows")) {
            StandinServer.data().add("teamFollows", new JsonArray());
        }
        return StandinServer.data().getAsJsonArray("teamFollows");
    }

    /** "doctorId:teamId" of a follow call's arguments. */
    private static JsonElement follow(Call call) {
        JsonArray args = call.args.getAsJsonArray();
        return new com.google.gson.JsonPrimitive(args.get(0).getAsInt() + ":" + args.get(1).getAsInt());
    }

    /** The doctor's entries of a list; unread only counts those not yet read. */
    private static int count(String name, JsonObject doctor, boolean unread) {
        int n = 0;
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsInt() == doctor.get("doctorId").getAsInt() && !(unread && o.has("read") && o.get("read").getAsBoolean())) {
                n++;
            }
        }
        return n;
    }
}
