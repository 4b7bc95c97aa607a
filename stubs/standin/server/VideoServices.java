package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Video services: the room signature of a user (an HMAC of the user id under this stand-in's own
 * room account), a consult's video room (a new one for each call), saving a consult's recording
 * address on the seed "consults", and the video meeting room of a consultation (kept as "meeting"
 * on its record in "meetClinics") or of a case-discussion group (on its group in "groups").
 */
final class VideoServices {
    private static final String ROOM_APP_ID = "1400000001";
    private static final byte[] ROOM_KEY = "standin-room-key".getBytes(StandardCharsets.UTF_8);
    /** The last video room opened for a consult. */
    private static final AtomicInteger ROOMS = new AtomicInteger(100000);

    /** (meetclinicId, doctorId): opens the consultation's room once; the first opening invites its doctors. */
    private static final Handler MEETING = new Handler() {
        @Override
        public Object handle(Call call) throws RpcException {
            JsonArray args = call.args.getAsJsonArray();
            synchronized (StandinServer.class) {
                JsonObject record = meetClinic(args.get(0).getAsInt());
                JsonObject answer = new JsonObject();
                answer.addProperty("isNew", !record.has("meeting"));
                if (!record.has("meeting")) {
                    JsonObject meeting = new JsonObject();
                    meeting.addProperty("meetingNumber", String.valueOf(910000 + args.get(0).getAsInt()));
                    meeting.addProperty("password", String.format("%04d", new SecureRandom().nextInt(10000)));
                    record.add("meeting", meeting);
                    JsonArray targets = new JsonArray();
                    for (JsonElement r : record.getAsJsonArray("results")) {
                        int doctorId = r.getAsJsonObject().get("targetDoctor").getAsInt();
                        if (doctorId != args.get(1).getAsInt()) {
                            JsonObject target = new JsonObject();
                            target.add("loginId", StandinServer.find("doctors", "doctorId", doctorId).get("loginId"));
                            target.addProperty("doctorId", doctorId);
                            targets.add(target);
                        }
                    }
                    answer.add("targets", targets);
                }
                answer.add("detail", record.get("meeting"));
                return answer;
            }
        }
    };

    static {
        StandinServer.register("mi.webRtcSignService", "userIdSgin", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String userId = call.args.getAsJsonArray().get(0).getAsString();
                JsonObject sign = new JsonObject();
                sign.addProperty("appId", ROOM_APP_ID);
                sign.addProperty("userSig", sign(ROOM_APP_ID + ":" + userId));
                return sign;
            }
        });
        // (consultId, "add", link type): a new video room for the consult's call; the room's id is
        // also the id of its stream, which the cloud records
        StandinServer.register("mi.webRtcSignService", "roomIdIns", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                if (StandinServer.find("consults", "consultId", args.get(0).getAsString()) == null) {
                    throw new RpcException(609, "咨询单不存在");
                }
                JsonObject room = new JsonObject();
                room.addProperty("roomId", String.valueOf(ROOMS.incrementAndGet()));
                room.add("orderId", args.get(0));
                // the video cloud records the room's stream (its id is the room's)
                standin.video.VodServer cloud = standin.video.VodServer.current();
                if (cloud != null) {
                    cloud.record(room.get("roomId").getAsString());
                }
                return room;
            }
        });
        StandinServer.register("mc.tj_videoService", "videoCallMeetingAinemo", MEETING);
        // (meetclinicId): the consultation's open room, or none
        StandinServer.register("mc.tj_videoService", "meetingIsValid", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                synchronized (StandinServer.class) {
                    JsonElement meeting = meetClinic(call.args.getAsJsonArray().get(0).getAsInt()).get("meeting");
                    return meeting == null ? JsonNull.INSTANCE : meeting;
                }
            }
        });
        // A case-discussion group's video meeting, kept as "meeting" on its group in "groups":
        // (groupId) opens it once, the first opening inviting the group's other doctors; and the
        // group's open meeting, or none.
        StandinServer.register("mc.meetClinicDiscussionService", "videoCallMeetingAinemo", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                synchronized (StandinServer.class) {
                    JsonObject group = group(call.args.getAsJsonArray().get(0).getAsString());
                    JsonObject answer = new JsonObject();
                    answer.addProperty("isNew", !group.has("meeting"));
                    if (!group.has("meeting")) {
                        JsonObject meeting = new JsonObject();
                        meeting.addProperty("meetingNumber", String.valueOf(920000 + position(StandinServer.data().getAsJsonArray("groups"), group)));
                        meeting.addProperty("password", String.format("%04d", new SecureRandom().nextInt(10000)));
                        group.add("meeting", meeting);
                        JsonArray targets = new JsonArray();
                        for (JsonElement id : group.getAsJsonArray("members")) {
                            if (id.getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                                JsonObject target = new JsonObject();
                                target.add("loginId", StandinServer.find("doctors", "doctorId", id.getAsInt()).get("loginId"));
                                target.addProperty("doctorId", id.getAsInt());
                                targets.add(target);
                            }
                        }
                        answer.add("targets", targets);
                    }
                    answer.add("detail", group.get("meeting"));
                    return answer;
                }
            }
        });
        StandinServer.register("mc.meetClinicDiscussionService", "meetingIsValid", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                synchronized (StandinServer.class) {
                    JsonElement meeting = group(call.args.getAsJsonArray().get(0).getAsString()).get("meeting");
                    return meeting == null ? JsonNull.INSTANCE : meeting;
                }
            }
        });
        StandinServer.register("consult.consultService", "saveConsultVideoUrl", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = StandinServer.find("consults", "consultId", args.get(0).getAsInt());
                if (consult == null) {
                    throw new RpcException(404, "no such consult");
                }
                consult.add("videoUrl", args.get(1));
                return true;
            }
        });
    }

    private static JsonObject meetClinic(int id) throws RpcException {
        JsonArray clinics = StandinServer.data().getAsJsonArray("meetClinics");
        for (JsonElement e : clinics == null ? new JsonArray() : clinics) {
            if (e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new RpcException(609, "会诊单不存在");
    }

    private static int position(JsonArray list, JsonElement element) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject group(String groupId) throws RpcException {
        JsonObject group = StandinServer.find("groups", "groupId", groupId);
        if (group == null) {
            throw new RpcException(609, "讨论组不存在");
        }
        return group;
    }

    private static String sign(String text) throws RpcException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ROOM_KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RpcException(500, e.getMessage());
        }
    }

    private VideoServices() {
    }
}
