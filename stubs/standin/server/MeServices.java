package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's "me" calls: the doctor's own profile fields, the message push switch,
 * feedback (advice) and its history, and the doctor's QR card (a QR image of the doctor's card
 * link, written to a file whose path is the card's image address).
 */
final class MeServices {

    // 意见反馈's tag labels, in their order: adviceBussType 5 to 11, then 4.
    private static final String[] ADVICE_BUSS_TYPES = {"在线咨询", "预约转诊", "会诊云门诊", "电子处方", "患者管理", "个人信息", "功能相关", "其他"};

    static {
        StandinServer.register("basic.doctorService", "updateDoctor", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject fields = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject doctor = StandinServer.find("doctors", "doctorId", fields.get("doctorId").getAsInt());
                for (String field : fields.keySet()) {
                    doctor.add(field, fields.get(field));
                }
                return true;
            }
        });
        // 关注: the teams the doctor follows (kept as "doctorId:teamId" by followGroup).
        StandinServer.register("eh.relationDoctorService", "findRelationDoctorsByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                String prefix = call.args.getAsJsonArray().get(0).getAsInt() + ":";
                JsonArray doctors = new JsonArray();
                JsonArray follows = StandinServer.data().getAsJsonArray("teamFollows");
                for (int i = 0; follows != null && i < follows.size(); i++) {
                    String follow = follows.get(i).getAsString();
                    if (follow.startsWith(prefix)) {
                        doctors.add(StandinServer.find("doctors", "doctorId", Integer.parseInt(follow.substring(prefix.length()))));
                    }
                }
                return doctors;
            }
        });
        // 粉丝 (doctorId, userType, start): those 我的's 粉丝 count counts, the doctors who follow him
        // ("doctorId:followed") and then his patients, ten from start, each as a member row reads it
        StandinServer.register("eh.relationDoctorService", "findFeedInfoAndPhotoByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(0).getAsString();
                JsonArray fans = new JsonArray();
                JsonArray follows = StandinServer.data().getAsJsonArray("teamFollows");
                for (int i = 0; follows != null && i < follows.size(); i++) {
                    String[] pair = follows.get(i).getAsString().split(":");
                    if (pair[1].equals(doctorId)) {
                        fans.add(fan(StandinServer.find("doctors", "doctorId", Integer.parseInt(pair[0]))));
                    }
                }
                JsonArray patients = StandinServer.data().getAsJsonArray("patients");
                for (int i = 0; patients != null && i < patients.size(); i++) {
                    JsonObject patient = patients.get(i).getAsJsonObject();
                    if (PatientServices.follows(patient, doctorId)) {
                        JsonObject person = new JsonObject();
                        person.add("name", patient.get("patientName"));
                        person.add("gender", patient.get("patientSex"));
                        person.add("photo", patient.get("photo"));
                        person.addProperty("domain", "");
                        fans.add(fan(person));
                    }
                }
                return PatientServices.page(fans, args.get(2).getAsInt(), 10);
            }
        });
        StandinServer.register("basic.userNotifyConfigService", "setStatus", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray configs = SettingsServices.list("notifyConfigs");
                JsonObject config = StandinServer.find("notifyConfigs", "loginId", args.get(0).getAsString());
                if (config == null) {
                    config = new JsonObject();
                    config.add("loginId", args.get(0));
                    config.add("userType", args.get(1));
                    config.addProperty("startTime", "");
                    config.addProperty("endTime", "");
                    configs.add(config);
                }
                config.add("status", args.get(2));
                return config;
            }
        });
        StandinServer.register("eh.advice", "saveAdvice", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject advice = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonArray advices = SettingsServices.list("advices");
                advice.addProperty("adviceId", advices.size() + 1);
                advice.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                advice.addProperty("replyStatus", 0);
                int bussType = advice.get("adviceBussType").getAsInt();
                advice.addProperty("adviceBussTypeText", ADVICE_BUSS_TYPES[bussType == 4 ? 7 : bussType - 5]);
                // its pictures as 历史反馈 and 反馈详情 read them: the uploaded ids (served as "files/ID")
                // and, side by side, their tokens (the stand-in's files need none, so each is empty)
                JsonArray fileIds = advice.has("fileIdList") ? advice.getAsJsonArray("fileIdList") : new JsonArray();
                if (fileIds.size() > 0) {
                    JsonArray tokens = new JsonArray();
                    for (int i = 0; i < fileIds.size(); i++) {
                        tokens.add("");
                    }
                    advice.addProperty("fileIds", fileIds.toString());
                    advice.addProperty("fileIdsToken", tokens.toString());
                }
                advices.add(advice);
                return String.valueOf(advices.size());
            }
        });
        StandinServer.register("eh.adviceService", "queryHisAdviceApp", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int start = args.get(1).getAsInt();
                int limit = args.get(2).getAsInt();
                String userId = call.doctor().get("mobile").getAsString();
                JsonArray mine = new JsonArray();
                JsonArray advices = SettingsServices.list("advices");
                for (int i = advices.size() - 1; i >= 0; i--) {
                    JsonObject advice = advices.get(i).getAsJsonObject();
                    if (userId.equals(advice.get("userId").getAsString()) && args.get(0).getAsString().equals(advice.get("adviceType").getAsString())) {
                        mine.add(advice);
                    }
                }
                JsonArray items = new JsonArray();
                for (int i = start; i < mine.size() && i < start + limit; i++) {
                    items.add(mine.get(i));
                }
                JsonObject page = new JsonObject();
                page.addProperty("start", start);
                page.addProperty("limit", limit);
                page.addProperty("total", mine.size());
                page.add("items", items);
                return page;
            }
        });
        // 反馈详情: the entry with its replies, the seed's (the app writes none), or an empty list.
        StandinServer.register("eh.adviceProcessService", "queryHisReply", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                SettingsServices.list("advices");
                JsonObject advice = StandinServer.find("advices", "adviceId", call.args.getAsJsonArray().get(0).getAsInt());
                if (advice == null) {
                    throw new RpcException(404, "反馈不存在");
                }
                JsonObject detail = advice.deepCopy();
                if (!detail.has("adviceProList")) {
                    detail.add("adviceProList", new JsonArray());
                }
                return detail;
            }
        });
        StandinServer.register("basic.doctorService", "getTicketAndUrlByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                if (StandinServer.find("doctors", "doctorId", doctorId) == null) {
                    throw new RpcException(404, "医生不存在");
                }
                JsonObject ticket = new JsonObject();
                ticket.addProperty("wxQr", qrImage("wx", doctorId));
                ticket.addProperty("aliQr", qrImage("ali", doctorId));
                return ticket;
            }
        });
    }

    private MeServices() {
    }

    /** A 粉丝 row: the follower as its memberDoctor, under a plain member's doctorGroup. */
    private static JsonObject fan(JsonObject person) {
        JsonObject row = new JsonObject();
        row.add("memberDoctor", person);
        JsonObject group = new JsonObject();
        group.addProperty("leader", 0);
        row.add("doctorGroup", group);
        return row;
    }

    /** The QR image of the doctor's card link for one channel: a PNG kept and served under the image host ("files/"), by its name. */
    private static String qrImage(String channel, int doctorId) throws RpcException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(StandinServer.start() + "card/" + channel + "/" + doctorId, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String name = "qr-" + channel + "-" + doctorId + ".png";
            StandinServer.keepFile(name, png.toByteArray());
            return name;
        } catch (WriterException | IOException e) {
            throw new RpcException(500, String.valueOf(e));
        }
    }
}
