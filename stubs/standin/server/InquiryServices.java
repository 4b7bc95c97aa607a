package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's inquiry and net clinic chat calls: the doctor accepts a pending inquiry
 * (status 0 to 1), the messages the doctor sends are kept in the inquiry's or clinic's "messages",
 * the doctor's request for a video call is kept on the inquiry in progress ("videoRequested"), and
 * an inquiry in progress that has a reply can be ended (status 2), a phone consultation in progress
 * is finished (status 2) after the checks of its call; the pre-check forms (预检表) and
 * the articles the doctor sends go into the open inquiry's chat as his messages and are kept with it
 * ("assessMessages", "articleMessages"). Anything else answers 609.
 */
final class InquiryServices {
    static {
        // (consultId, doctorId, depart, organ)
        StandinServer.register("consult.consultService", "acceptConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = consult(call.args.getAsJsonArray().get(0).getAsInt(), 0);
                consult.addProperty("consultStatus", 1);
                consult.addProperty("status", 1);
                return true;
            }
        });
        StandinServer.register("consult.consultMessageService", "checkConsultStatus", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = consult(call.args.getAsJsonArray().get(0).getAsInt(), -1);
                JsonObject answer = new JsonObject();
                answer.addProperty("groupEnable", consult.get("consultStatus").getAsInt() == 1);
                // supplementary messages after the end are not kept here
                answer.addProperty("hasAdditionMessage", false);
                return answer;
            }
        });
        // (uuid, inquireId, bussType, msg, msgType)
        StandinServer.register("consult.consultMessageService", "receiveMessageFromDoctor", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = consult(args.get(1).getAsInt(), 1);
                JsonObject message = new JsonObject();
                message.add("uuid", args.get(0));
                message.add("msg", args.get(3));
                message.add("msgType", args.get(4));
                addMessage(consult, message);
                consult.addProperty("hasChat", "true");
                return true;
            }
        });
        // 1: the patient has a reply, 0: not yet, 2: the inquiry is no longer in progress
        StandinServer.register("consult.consultMessageService", "getHasChatByConsultId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = consult(call.args.getAsJsonArray().get(0).getAsInt(), -1);
                if (consult.get("consultStatus").getAsInt() != 1) {
                    return 2;
                }
                return consult.has("messages") ? 1 : 0;
            }
        });
        // (consultId): the doctor asks the patient of an inquiry in progress to start a video call
        StandinServer.register("consult.consultMessageService", "doctorRequestVideoConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = consult(call.args.getAsJsonArray().get(0).getAsInt(), 1);
                consult.addProperty("videoRequested", true);
                return true;
            }
        });
        StandinServer.register("consult.consultService", "endConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = consult(call.args.getAsJsonArray().get(0).getAsInt(), 1);
                if (!consult.has("messages")) {
                    throw new RpcException(609, "请先回复患者");
                }
                consult.addProperty("consultStatus", 2);
                consult.addProperty("status", 2);
                return true;
            }
        });
        // A phone consultation's call and end. (consultId): the doctor may still call the patient
        // while the consultation is pending or in progress
        StandinServer.register("consult.consultService", "checkConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int status = consult(call.args.getAsJsonArray().get(0).getAsInt(), -1).get("consultStatus").getAsInt();
                return status == 0 || status == 1;
            }
        });
        // (consultId, bussType 3): how many calls the server placed for it (callBackPatient keeps
        // them in "patientCalls"); here a placed call has ended, there being no phone line
        StandinServer.register("eh.callRecordService", "getCallRecordNumBuss", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                consult(args.get(0).getAsInt(), -1);
                int count = 0;
                JsonArray calls = StandinServer.data().getAsJsonArray("patientCalls");
                for (JsonElement e : calls == null ? new JsonArray() : calls) {
                    JsonObject placed = e.getAsJsonObject();
                    if (placed.get("businessId").getAsInt() == args.get(0).getAsInt()
                            && placed.get("callBackType").getAsInt() == args.get(1).getAsInt()) {
                        count++;
                    }
                }
                return count;
            }
        });
        // (consultId): the doctor ends the consultation in progress
        StandinServer.register("consult.consultService", "finishConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = consult(call.args.getAsJsonArray().get(0).getAsInt(), 1);
                consult.addProperty("consultStatus", 2);
                consult.addProperty("status", 2);
                return true;
            }
        });
        // (uuid, clinicId, msgType, content, doctorId, requestMode, ""): only while the clinic runs
        StandinServer.register("nc.networkclinicMsgService", "doctorSendMsg", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject clinic = StandinServer.find("netClinics", "clinicId", args.get(1).getAsInt());
                if (clinic == null || clinic.get("orderStatus").getAsInt() != 4) {
                    throw new RpcException(609, "门诊已结束");
                }
                JsonObject message = new JsonObject();
                message.add("uuid", args.get(0));
                message.add("msgType", args.get(2));
                message.add("msg", args.get(3));
                addMessage(clinic, message);
                clinic.addProperty("hasChat", 1);
                return "true";
            }
        });
    }

    static {
        // (doctorId): the doctor's service settings as the workbench's quick settings read them;
        // the settings screens change them ("consultSets").
        Handler simpleSet = new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonObject set = StandinServer.find("consultSets", "doctorId", doctorId);
                if (set == null) {
                    set = new JsonObject();
                    set.addProperty("doctorId", doctorId);
                    StandinServer.data().getAsJsonArray("consultSets").add(set);
                }
                return set;
            }
        };
        StandinServer.register("eh.consultSetService", "getSimpleSetByDoctorId", simpleSet);
        StandinServer.register("eh.consultSetService", "getByIdForZJSApp", simpleSet);
    }

    static {
        // (requestMode, sessionId, start, limit): the latest messages of an inquiry's or net
        // clinic's chat, for the chat screen to fill in what it lacks; the doctor's replies.
        StandinServer.register("consult.consultMessageService", "findLatestChatMessage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String sessionId = args.get(1).getAsString();
                JsonObject chat = StandinServer.find("consults", "sessionID", sessionId);
                if (chat == null) {
                    chat = StandinServer.find("netClinics", "sessionId", sessionId);
                }
                JsonArray data = new JsonArray();
                JsonArray messages = chat == null || !chat.has("messages") ? new JsonArray() : chat.getAsJsonArray("messages");
                int start = Math.max(0, messages.size() - args.get(2).getAsInt() - args.get(3).getAsInt());
                for (int i = start; i < messages.size() - args.get(2).getAsInt(); i++) {
                    JsonObject message = messages.get(i).getAsJsonObject();
                    JsonObject doctor = StandinServer.find("doctors", "doctorId", chat.has("exeDoctor") ? chat.get("exeDoctor").getAsInt() : chat.get("doctorId").getAsInt());
                    JsonObject bean = new JsonObject();
                    bean.add("uuid", message.get("uuid"));
                    bean.add("content", message.get("msg"));
                    bean.addProperty("type", 0);
                    bean.addProperty("senderRole", "doctor");
                    bean.add("senderName", doctor == null ? null : doctor.get("name"));
                    bean.add("senderId", doctor == null ? null : doctor.get("doctorId"));
                    bean.add("serverTime", message.get("time"));
                    bean.addProperty("sessionID", sessionId);
                    data.add(bean);
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return answer;
            }
        });
        // (doctorId, mpiId, clinicId): the doctor has read the patient's messages; answers the patient
        StandinServer.register("consult.consultMessageService", "updatePatientMsgHasRead", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("consults")) {
                    JsonObject consult = e.getAsJsonObject();
                    if (consult.get("requestMpi").getAsString().equals(args.get(1).getAsString())
                            && consult.get("exeDoctor").getAsInt() == args.get(0).getAsInt()) {
                        consult.addProperty("doctorRead", true);
                    }
                }
                return StandinServer.find("patients", "mpiId", args.get(1).getAsString());
            }
        });
    }

    static {
        // (consultId, [{assessId, assessName, publishAddress}]): the forms go into the open
        // consult's chat, one pre-check message (msgType 22) each, and are kept with it
        StandinServer.register("consult.consultMessageService", "sendAssessMessageFromDoctor", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = open(args.get(0).getAsInt());
                for (JsonElement e : args.get(1).getAsJsonArray()) {
                    JsonObject form = e.getAsJsonObject();
                    JsonObject custom = new JsonObject();
                    custom.add("assessId", form.get("assessId"));
                    custom.add("assessName", form.get("assessName"));
                    custom.add("beginUrl", form.get("publishAddress"));
                    chatMessage(consult, call.doctor(), "[预检表]" + form.get("assessName").getAsString(), "22", custom);
                    keep(consult, "assessMessages", custom);
                }
                return "true";
            }
        });
        // (consultId, the article as JSON {title, url, desc, imgUrl, infoId ...}, doctorId): the
        // article goes into the open consult's chat as an article message (msgType 25) and is kept with it
        StandinServer.register("consult.consultMessageService", "doctorSendArticleMsg", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = open(args.get(0).getAsInt());
                JsonObject article = new com.google.gson.JsonParser().parse(args.get(1).getAsString()).getAsJsonObject();
                // the chat row reads the title from the text, as "text://article?json=..."
                String text = new android.net.Uri.Builder().scheme("text").authority("article")
                        .appendQueryParameter("json", article.toString()).build().toString();
                chatMessage(consult, call.doctor(), text, "25", article);
                keep(consult, "articleMessages", article);
                return true;
            }
        });
    }

    private InquiryServices() {
    }

    /** The consult with this id while its chat is open (pending or in progress). */
    private static JsonObject open(int consultId) throws RpcException {
        JsonObject consult = consult(consultId, -1);
        int status = consult.get("consultStatus").getAsInt();
        if (status != 0 && status != 1) {
            throw new RpcException(609, "咨询单已结束");
        }
        return consult;
    }

    private static synchronized void keep(JsonObject consult, String list, JsonObject sent) {
        if (!consult.has(list)) {
            consult.add(list, new JsonArray());
        }
        consult.getAsJsonArray(list).add(sent);
    }

    /**
     * A message of the doctor's in the consult's chat group, as the chat server hands it to his
     * phone (on its main thread): the chat that shows the group takes it in, as his own (sent) message.
     */
    private static void chatMessage(JsonObject consult, JsonObject doctor, String text, String msgType, JsonObject custom) {
        final com.hyphenate.chat.EMMessage message = com.hyphenate.chat.EMMessage.createTxtSendMessage(text, consult.get("sessionID").getAsString());
        message.setChatType(com.hyphenate.chat.EMMessage.ChatType.GroupChat);
        message.setFrom(StandinServer.data().getAsJsonObject("sdkConfig").getAsJsonObject("props").get("hx-userprefix").getAsString()
                + doctor.get("doctorId").getAsString());
        message.setStatus(com.hyphenate.chat.EMMessage.Status.SUCCESS);
        message.setAttribute("msgType", msgType);
        message.setAttribute("busType", "2");
        message.setAttribute("busId", consult.get("consultId").getAsString());
        message.setAttribute("name", doctor.get("name").getAsString());
        message.setAttribute("custom", custom.toString());
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                com.hyphenate.chat.EMClient.getInstance().chatManager().receiveMessages(java.util.Collections.singletonList(message));
                // the doctor's own message, which the chat shows once the main thread draws it
                message.setDirection(com.hyphenate.chat.EMMessage.Direct.SEND);
                message.setUnread(false);
            }
        });
    }

    /** The inquiry with this id, in this status (-1: any). */
    private static JsonObject consult(int consultId, int status) throws RpcException {
        JsonObject consult = StandinServer.find("consults", "consultId", consultId);
        if (consult == null) {
            throw new RpcException(609, "咨询不存在");
        }
        if (status >= 0 && consult.get("consultStatus").getAsInt() != status) {
            throw new RpcException(609, "该咨询已处理");
        }
        return consult;
    }

    private static synchronized void addMessage(JsonObject chat, JsonObject message) {
        message.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        if (!chat.has("messages")) {
            chat.add("messages", new JsonArray());
        }
        chat.getAsJsonArray("messages").add(message);
    }
}
