/*
 * Registers handlers with StandinServer for consultation (meet clinic), inquiry, net clinic,
 * discussion-group and doctor or department lookup calls, which read and change the JSON lists of
 * StandinServer.data() in place. A requested consultation is kept in "meetClinics" as a record
 * holding its "meetClinic" object, a "results" array with one part per invited doctor, and its
 * "otherdocs". Handlers reach a record through meetClinic or resultById, move its statuses through
 * accept, close and settle, and report a refused request as an RpcException. The request, invite,
 * group-creation and chat-message paths make their changes inside synchronized
 * (StandinServer.class). The two static blocks run in textual order, so the handlers are
 * registered first, and then the seed's groups, consultations and group messages are pushed to the
 * chat side through chatGroup and EMGroupManager.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's consultation (doctor-to-doctor meet clinic), inquiry and net clinic
 * calls. Requested consultations are kept in "meetClinics" (each with its "results", one per
 * invited doctor); inquiries come from the seed "consults", net clinics from "netClinics".
 * A consultation or inquiry that is already over answers 609. Payment answers unpaid.
 */
final class ConsultServices {
    // meetClinicStatus / exeStatus: 0 pending, 1 in progress, 2 completed, 8 refused, 9 cancelled.
    /** An inquiry's status: 0 to accept, 1 in progress, 2 over, 3 refused. */
    private static final String[] CONSULT_STATUS_TEXTS = {"待接收", "处理中", "已结束", "已拒绝"};
    private static final Map<Integer, String> STATUS_TEXTS = new HashMap<>();
    /** The doctors' title codes in the seed. */
    private static final Map<String, String> PRO_TITLES = new HashMap<>();
    /** A paid consultation's refund states (payStatus) as its list rows name them. */
    private static final Map<Integer, String> REFUND_TEXTS = new HashMap<>();

    static {
        STATUS_TEXTS.put(0, "待处理");
        STATUS_TEXTS.put(1, "进行中");
        STATUS_TEXTS.put(2, "已完成");
        STATUS_TEXTS.put(8, "已拒绝");
        STATUS_TEXTS.put(9, "已取消");
        REFUND_TEXTS.put(7, "退款审核中");
        REFUND_TEXTS.put(12, "已取消（已退款）");
        REFUND_TEXTS.put(13, "已结束（已退款）");
        REFUND_TEXTS.put(14, "已取消（退款失败）");
        REFUND_TEXTS.put(15, "已结束（退款失败）");
        PRO_TITLES.put("1", "主任医师");
        PRO_TITLES.put("2", "副主任医师");
        PRO_TITLES.put("3", "主治医师");
        PRO_TITLES.put("4", "住院医师");
        StandinServer.register("mc.meetClinicService", "getMeetclinicTypesOrAims", new Handler() {
            @Override
            public Object handle(Call call) {
                // (organId, flag): flag 1 asks for the aims
                return list(call.args.getAsJsonArray().get(1).getAsInt() == 1 ? "meetclinicAims" : "meetclinicTypes");
            }
        });
        Handler request = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject meetClinic = args.get(0).getAsJsonObject();
                JsonArray targets = args.get(1).getAsJsonArray();
                if (targets.size() == 0) {
                    throw new RpcException(609, "请选择会诊医生");
                }
                synchronized (StandinServer.class) {
                    JsonArray clinics = list("meetClinics");
                    int id = 1001;
                    for (JsonElement e : clinics) {
                        id = Math.max(id, e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() + 1);
                    }
                    meetClinic.addProperty("meetClinicId", id);
                    meetClinic.addProperty("meetClinicStatus", 0);
                    meetClinic.addProperty("sessionID", "mc" + id);
                    meetClinic.addProperty("requestTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    JsonArray results = new JsonArray();
                    JsonObject record = new JsonObject();
                    record.add("meetClinic", meetClinic);
                    record.add("results", results);
                    for (JsonElement t : targets) {
                        JsonObject target = t.getAsJsonObject();
                        newResult(record, target.get("targetOrgan"), target.get("targetDepart"), target.get("targetDoctor"));
                    }
                    record.add("otherdocs", args.size() > 2 ? args.get(2) : new JsonArray());
                    clinics.add(record);
                    chatGroup(record);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("meetClinicId", id);
                    answer.addProperty("result", true);
                    answer.addProperty("ischarge", 0);
                    return answer;
                }
            }
        };
        StandinServer.register("mc.requestMeetClinic", "requestMeetClinicAndCdrOtherdoc", request);
        StandinServer.register("mc.tj_requestMeetClinic", "requestMeetClinicAndCdrOtherdoc", request);
        // (meetClinicId, [{targetOrgan, targetDepart, targetDoctor}]): the 会诊中心's 邀请医生.
        StandinServer.register("mc.requestMeetClinic", "addTargetDoctorNew", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                java.util.List<JsonElement[]> doctors = new java.util.ArrayList<>();
                for (JsonElement t : args.get(1).getAsJsonArray()) {
                    JsonObject target = t.getAsJsonObject();
                    doctors.add(new JsonElement[]{target.get("targetOrgan"), target.get("targetDepart"), target.get("targetDoctor")});
                }
                return invite(args.get(0).getAsInt(), doctors);
            }
        });
        // (meetclinicId, doctorId, organId, dptId): one expected doctor invited from 期望医生.
        StandinServer.register("mc.requestMeetClinic", "addTargetDoctor", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                invite(args.get(0).getAsInt(), java.util.Collections.singletonList(new JsonElement[]{args.get(2), args.get(3), args.get(1)}));
                return "true";
            }
        });
        // (meetClinicId, doctorId): the doctors the patient wished for (expectDoctorIds), none when he named none.
        StandinServer.register("mc.meetClinicRecord", "findExpectDocByIds", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject meetClinic = meetClinic(call.args.getAsJsonArray().get(0).getAsInt()).getAsJsonObject("meetClinic");
                JsonArray doctors = new JsonArray();
                String ids = meetClinic.has("expectDoctorIds") ? meetClinic.get("expectDoctorIds").getAsString() : "";
                for (String id : ids.split(",")) {
                    if (!id.trim().isEmpty()) {
                        doctors.add(doctorView(Integer.parseInt(id.trim())));
                    }
                }
                return doctors;
            }
        });
        // (meetclinicId, doctorId, expectTime): the 会诊中心's doctor sets the expected time of an open consultation.
        StandinServer.register("mc.meetClinicService", "updateMeetPlanTimeForCenter", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                JsonObject mine = result(record, args.get(1).getAsInt());
                if (mine == null || !mine.has("meetCenter") || !mine.get("meetCenter").getAsBoolean()) {
                    throw new RpcException(609, "只有会诊中心的医生可以修改期望时间");
                }
                if (record.getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt() >= 2) {
                    throw new RpcException(609, "会诊已结束");
                }
                // kept as the app's dates come and go: their milliseconds
                record.getAsJsonObject("meetClinic").addProperty("expectTime", args.get(2).getAsLong());
                return "true";
            }
        });
        // (urtId): the doctor whose chat user is doctor_<urtId>: his login's user id, the doctor's id here.
        StandinServer.register("basic.doctorService", "getByUrtId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int urtId = call.args.getAsJsonArray().get(0).getAsInt();
                if (StandinServer.find("doctors", "doctorId", urtId) == null) {
                    throw new RpcException(609, "医生不存在");
                }
                return doctorView(urtId);
            }
        });
        // (doctorId, type, status, start, limit): one page of the consultations the doctor was
        // invited to (findMeetClinicResultList) or requested (findMeetClinicList, and the YJ
        // list's findMeetClinicRequestList), newest first,
        // open ones in "unfinished", the others in "completed". Type 0 is all of them: status 0
        // pages the open ones and fills the page up with closed ones, status 1 pages the closed
        // ones. For the requester type 1 is the pending, 2 the running, 3 the closed ones; for an
        // invited doctor type 1 is the open and 2 the closed ones.
        Handler meetClinicList = new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int doctorId = args.get(0).getAsInt();
                int type = args.get(1).getAsInt();
                int status = args.get(2).getAsInt();
                int start = args.get(3).getAsInt();
                int limit = args.get(4).getAsInt();
                boolean requested = !"findMeetClinicResultList".equals(call.method);
                JsonArray open = new JsonArray();
                JsonArray closed = new JsonArray();
                JsonArray clinics = list("meetClinics");
                for (int i = clinics.size() - 1; i >= 0; i--) {
                    JsonObject record = clinics.get(i).getAsJsonObject();
                    JsonObject meetClinic = record.getAsJsonObject("meetClinic");
                    JsonObject mine = result(record, doctorId);
                    if (requested ? meetClinic.get("requestDoctor").getAsInt() != doctorId : mine == null) {
                        continue;
                    }
                    int clinicStatus = meetClinic.get("meetClinicStatus").getAsInt();
                    int state = clinicStatus >= 2 ? 2 : clinicStatus;
                    if (!requested) {
                        int exeStatus = mine.get("exeStatus").getAsInt();
                        state = clinicStatus >= 2 || exeStatus >= 2 ? 2 : exeStatus;
                    }
                    boolean wanted = type == 0 || (requested ? state == type - 1 : (type == 1) == (state < 2));
                    if (wanted) {
                        (state < 2 ? open : closed).add(listItem(record, doctorId, requested));
                    }
                }
                JsonObject body = new JsonObject();
                if (type == 0 && status == 1) {
                    body.add("unfinished", new JsonArray());
                    body.add("completed", page(closed, start, limit));
                } else {
                    JsonArray unfinished = page(open, start, limit);
                    body.add("unfinished", unfinished);
                    body.add("completed", type == 0 ? page(closed, 0, limit - unfinished.size()) : page(closed, start, limit));
                }
                return body;
            }
        };
        StandinServer.register("mc.meetClinicService", "findMeetClinicList", meetClinicList);
        StandinServer.register("mc.meetClinicService", "findMeetClinicRequestList", meetClinicList);
        StandinServer.register("mc.meetClinicService", "findMeetClinicResultList", meetClinicList);
        Handler detail = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                int doctorId = call.doctor().get("doctorId").getAsInt();
                JsonObject meetClinic = record.getAsJsonObject("meetClinic");
                JsonObject answer = new JsonObject();
                answer.add("meetClinic", withTexts(meetClinic));
                answer.add("patient", patient(meetClinic.get("mpiid").getAsString()));
                answer.add("requestDoctor", doctorView(meetClinic.get("requestDoctor").getAsInt()));
                // the requester as the phone menu names and calls him
                answer.getAsJsonObject("meetClinic").add("requestDoctorText", answer.getAsJsonObject("requestDoctor").get("name"));
                answer.getAsJsonObject("meetClinic").add("mobile", answer.getAsJsonObject("requestDoctor").get("mobile"));
                JsonArray inDoctors = new JsonArray();
                JsonArray resultIds = new JsonArray();
                JsonArray phones = new JsonArray();
                for (JsonElement r : record.getAsJsonArray("results")) {
                    JsonObject result = r.getAsJsonObject();
                    JsonObject in = new JsonObject();
                    in.add("exeStatus", result.get("exeStatus"));
                    JsonObject doctor = doctorView(result.get("targetDoctor").getAsInt());
                    in.add("doc", doctor);
                    inDoctors.add(in);
                    resultIds.add(result.get("meetClinicResultId"));
                    JsonObject phone = new JsonObject();
                    phone.add("name", doctor.get("name"));
                    phone.add("phone", doctor.get("mobile"));
                    phones.add(phone);
                }
                answer.add("inDoctors", inDoctors);
                answer.add("meetClinicResultIds", resultIds);
                answer.add("targetPhones", phones);
                answer.add("cdrOtherdocs", record.get("otherdocs"));
                answer.add("cancelCause", meetClinic.get("cancelCause"));
                answer.add("finishCause", meetClinic.get("endCause"));
                JsonObject mine = result(record, doctorId);
                // the invited doctor sees his own part, or that the consultation was cancelled
                boolean cancelled = meetClinic.get("meetClinicStatus").getAsInt() == 9;
                answer.add("status", mine != null && !cancelled ? mine.get("exeStatus") : meetClinic.get("meetClinicStatus"));
                answer.addProperty("resultId", mine != null ? mine.get("meetClinicResultId").getAsInt() : 0);
                answer.addProperty("exeStatus", mine != null ? mine.get("exeStatus").getAsInt() : -1);
                if (meetClinic.has("ischarge") && meetClinic.get("ischarge").getAsInt() == 1) {
                    // a paid one: unpaid (-1) until paid or cancelled, then its refund state while it has one
                    if (meetClinic.get("payflag").getAsInt() == 0 && !cancelled) {
                        answer.addProperty("status", -1);
                    } else if (meetClinic.has("payStatus")) {
                        answer.add("status", meetClinic.get("payStatus"));
                    }
                    answer.addProperty("meetStatus", mine != null ? mine.get("exeStatus").getAsInt() : 0);
                }
                if (mine == null && meetClinic.get("requestMode").getAsInt() == 2 && meetClinic.get("requestDoctor").getAsInt() == doctorId) {
                    // a 会诊中心 consultation shows its requester the state of his order (-1 to pay)
                    answer.add("exeStatus", answer.get("status"));
                }
                if (mine != null) {
                    answer.add("refuseCause", mine.get("cause"));
                }
                if (mine != null && mine.has("meetCenter")) {
                    // the 会诊中心's doctor: whether he took the consultation, and whether the doctors he invites are paid for
                    for (String field : new String[]{"meetCenter", "meetCenterStatus", "invitePayStatus"}) {
                        answer.add(field, mine.get(field));
                    }
                }
                return answer;
            }
        };
        StandinServer.register("mc.tj_meetClinicService", "getMeetclinicDetail", detail);
        StandinServer.register("mc.meetClinicPayDetailService", "getPayMeetClinicDetail", detail);
        // (pictures, meetClinicId): the pictures uploaded on a consultation's detail join its
        // pictures, each named by its type.
        StandinServer.register("ecdr.otherdocService", "saveImgsInfo", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                return addDocs(meetClinic(args.get(1).getAsInt()), args.get(0).getAsJsonArray());
            }
        });
        // (12, meetClinicId, pictures): the 单据 pictures added on a 医技会诊's detail, the same way.
        StandinServer.register("mc.tj_otherDocOriginService", "saveOtherDocList", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                return addDocs(meetClinic(args.get(1).getAsInt()), args.get(2).getAsJsonArray());
            }
        });
        // (meetClinicId, resultId): the invited doctor's part ends with his opinion, and the
        // consultation with it (the YJ consultation has one invited doctor).
        StandinServer.register("mc.tj_endMeetClinic", "endMeetClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject record = meetClinic(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject mine = result(record, call.doctor().get("doctorId").getAsInt());
                if (mine != null && mine.get("exeStatus").getAsInt() == 1) {
                    mine.addProperty("exeStatus", 2);
                }
                return close(record, 2);
            }
        });
        // (meetClinicId, reason): the requester ends a running consultation; a paid 会诊中心 one
        // (finishMeetclinicByApplyDoctor) waits for its refund as the others do.
        Handler endByRequest = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                if (record.getAsJsonObject("meetClinic").get("requestDoctor").getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                    throw new RpcException(609, "只有申请医生可以结束会诊");
                }
                JsonObject meetClinic = record.getAsJsonObject("meetClinic");
                boolean running = meetClinic.get("meetClinicStatus").getAsInt() == 1;
                meetClinic.add(running ? "endCause" : "cancelCause", args.get(1));
                return askRefund(record) || close(record, running ? 2 : 9);
            }
        };
        StandinServer.register("mc.tj_endMeetClinic", "endMeetClinicByRequest", endByRequest);
        StandinServer.register("mc.meetCenterRefundService", "finishMeetclinicByApplyDoctor", endByRequest);
        Handler cancel = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                JsonObject meetClinic = record.getAsJsonObject("meetClinic");
                boolean running = meetClinic.get("meetClinicStatus").getAsInt() == 1;
                meetClinic.add(running ? "endCause" : "cancelCause", args.get(1));
                if (!askRefund(record)) {
                    // a pending one is cancelled, a running one ended
                    close(record, running ? 2 : 9);
                }
                return "true";
            }
        };
        StandinServer.register("mc.cancelMeetClinic", "cancelMeetClinic", cancel);
        StandinServer.register("mc.cancelMeetClinic", "cancelPayMeetclinic", cancel);
        // (meetClinicId, reason, resultId): an invited doctor's result is refused (8); when every
        // invited doctor has refused, the consultation is refused too.
        StandinServer.register("mc.tj_meetClinic", "refuseMeetClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                JsonObject result = resultById(args.get(2).getAsInt());
                if (result.get("meetClinicId").getAsInt() != args.get(0).getAsInt() || result.get("exeStatus").getAsInt() >= 2) {
                    throw new RpcException(609, "该医生已不能拒绝本次会诊");
                }
                result.addProperty("exeStatus", 8);
                result.add("cause", args.get(1));
                settle(record);
                return true;
            }
        });
        // (meetClinicId): whether the consultation's chat group still runs.
        StandinServer.register("mc.tj_meetClinic", "groupEnable", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return meetClinic(call.args.getAsJsonArray().get(0).getAsInt()).getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt() < 2;
            }
        });
        // The invited doctor accepts: by his result id, or with the result he starts.
        StandinServer.register("mc.meetClinicService", "updateStatusToAccepted", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject result = resultById(call.args.getAsJsonArray().get(0).getAsInt());
                accept(meetClinic(result.get("meetClinicId").getAsInt()), result.get("targetDoctor").getAsInt());
                return "true";
            }
        });
        Handler start = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject bean = call.args.getAsJsonArray().get(0).getAsJsonObject();
                accept(meetClinic(bean.get("meetClinicId").getAsInt()), bean.get("exeDoctor").getAsInt());
                return true;
            }
        };
        StandinServer.register("mc.refusePayMeetClinicService", "acceptByTargetDoc", start);
        StandinServer.register("mc.tj_meetClinicResult", "startMeetClinic", start);
        StandinServer.register("mc.meetClinicResultService", "submitMeetClinicResult", start);
        // The invited doctor's opinion is saved (it can be saved again while he is in the
        // consultation), then sent: his result is done, and the consultation when all are.
        StandinServer.register("mc.tj_saveMeetReport", "saveMeetReportNew", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject report = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject result = resultById(report.get("meetClinicResultId").getAsInt());
                if (result.get("exeStatus").getAsInt() != 1) {
                    throw new RpcException(609, "请先接诊");
                }
                result.add("meetReport", report.get("meetReport"));
                result.add("reportImgs", report.get("reportImgs"));
                result.addProperty("reportTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                return "true";
            }
        });
        Handler send = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject result = resultById(args.get(1).getAsInt());
                if (result.get("exeStatus").getAsInt() != 1 || !result.has("meetReport") || result.get("meetReport").isJsonNull()) {
                    throw new RpcException(609, "请先填写会诊意见");
                }
                result.addProperty("exeStatus", 2);
                settle(meetClinic(args.get(0).getAsInt()));
                return "true";
            }
        };
        StandinServer.register("mc.meetClinicResultService", "completeMeetClinic", send);
        StandinServer.register("mc.meetClinicResultService", "sendMeetReport", send);
        StandinServer.register("mc.meetClinicPayService", "haveVideoed", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject meetClinic = meetClinic(call.args.getAsJsonArray().get(0).getAsInt()).getAsJsonObject("meetClinic");
                return meetClinic.has("videoed") && meetClinic.get("videoed").getAsBoolean();
            }
        });
        // ([caller's mobile, callee's mobile]): a consultation's free phone call is placed
        // between the two numbers; one missing places none.
        StandinServer.register("eh.callback", "SDKCallback", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray numbers = call.args.getAsJsonArray();
                for (int i = 0; i < 2; i++) {
                    if (numbers.size() <= i || numbers.get(i).isJsonNull() || numbers.get(i).getAsString().isEmpty()) {
                        throw new RpcException(609, "号码为空，无法呼叫");
                    }
                }
                return true;
            }
        });
        // (uuid, bussType, meetClinicId, msgType, msg): a doctor's chat message, kept with its
        // consultation while that is open (bussType 1), or with the doctors' talks (9).
        StandinServer.register("mc.meetclinicMessageService", "doctorSendMsgWithConsultId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray messages;
                synchronized (StandinServer.class) {
                    if ("1".equals(args.get(1).getAsString())) {
                        JsonObject record = meetClinic(args.get(2).getAsInt());
                        if (record.getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt() >= 2) {
                            throw new RpcException(609, "会诊已结束");
                        }
                        if (!record.has("messages")) {
                            record.add("messages", new JsonArray());
                        }
                        messages = record.getAsJsonArray("messages");
                    } else {
                        messages = list("talkMessages");
                    }
                    JsonObject message = new JsonObject();
                    message.add("uuid", args.get(0));
                    message.add("msgType", args.get(3));
                    message.add("msg", args.get(4));
                    message.add("doctorId", call.doctor().get("doctorId"));
                    messages.add(message);
                }
                return true;
            }
        });
        // A doctor likes an invited doctor's opinion (serviceType 2, serviceId the consultation):
        // the opinion counts it once.
        StandinServer.register("eh.feedbackService", "addFeedbacks", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                for (JsonElement f : call.args.getAsJsonArray().get(0).getAsJsonArray()) {
                    JsonObject feedback = f.getAsJsonObject();
                    if (!"2".equals(feedback.get("serviceType").getAsString())) {
                        throw new RpcException(609, "不支持的评价类型");
                    }
                    JsonObject result = result(meetClinic(feedback.get("serviceId").getAsInt()), feedback.get("doctorId").getAsInt());
                    if (result == null || result.get("exeStatus").getAsInt() != 2) {
                        throw new RpcException(609, "该医生还没有会诊意见");
                    }
                    if (!result.has("feedBack") || !result.get("feedBack").getAsBoolean()) {
                        result.addProperty("feedBack", true);
                        result.addProperty("feedBackNum", (result.has("feedBackNum") ? result.get("feedBackNum").getAsInt() : 0) + 1);
                    }
                }
                return true;
            }
        });
        StandinServer.register("mc.tj_meetClinicResult", "findReportByList", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray answer = new JsonArray();
                for (JsonElement id : call.args.getAsJsonArray().get(0).getAsJsonArray()) {
                    JsonObject result = resultById(id.getAsInt());
                    if (!result.has("feedBack")) {
                        // no doctor has liked this opinion yet
                        result.addProperty("feedBack", false);
                        result.addProperty("feedBackNum", 0);
                    }
                    JsonObject item = new JsonObject();
                    item.add("doctor", doctorView(result.get("targetDoctor").getAsInt()));
                    item.add("meetClinicResult", result);
                    answer.add(item);
                }
                return answer;
            }
        });

        // (idCard, doctorId): the patients with this ID number, each with the name of the doctor
        // who keeps him, for the add-patient form of a consultation.
        StandinServer.register("eh.patientService", "findPatientByIdcardAndDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                String idCard = call.args.getAsJsonArray().get(0).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement e : list("patients")) {
                    JsonObject patient = e.getAsJsonObject();
                    if (patient.has("certificate") && patient.get("certificate").getAsString().equalsIgnoreCase(idCard)) {
                        JsonObject item = new JsonObject();
                        item.add("patient", patient);
                        JsonObject doctor = patient.has("doctorId") ? StandinServer.find("doctors", "doctorId", patient.get("doctorId").getAsInt()) : null;
                        item.add("userName", doctor == null ? JsonNull.INSTANCE : doctor.get("name"));
                        found.add(item);
                    }
                }
                return found;
            }
        });

        // Picking doctors to invite: an organ's departments, and its doctors by department or name.
        StandinServer.register("ts.department", "findValidDepartmentOrgan", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                // the second is the asking doctor, or (转诊's 全部科室) a profession: its first department's id
                JsonObject profession = StandinServer.find("departments", "deptId", args.get(1).getAsInt());
                return profession == null || profession.get("organId").getAsInt() != args.get(0).getAsInt()
                        ? select("departments", "organId", args.get(0).getAsInt(), null, null)
                        : select("departments", "organId", args.get(0).getAsInt(), "professionCode", profession.get("professionCode").getAsString());
            }
        });
        // 会诊中心's 选择科室 and 转诊's 全部科室 (organId, ...): an organ's professions, one for each professionCode of
        // its departments (by its first department's id and name); and the departments of one (organId, id, bussType)
        Handler organProfessions = new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray professions = new JsonArray();
                java.util.Set<String> codes = new java.util.HashSet<>();
                for (JsonElement e : select("departments", "organId", call.args.getAsJsonArray().get(0).getAsInt(), null, null)) {
                    JsonObject department = e.getAsJsonObject();
                    if (codes.add(department.get("professionCode").getAsString())) {
                        JsonObject profession = new JsonObject();
                        profession.add("id", department.get("deptId"));
                        profession.add("name", department.get("name"));
                        profession.add("professionCode", department.get("professionCode"));
                        professions.add(profession);
                    }
                }
                return professions;
            }
        };
        StandinServer.register("basic.departmentService", "findValidOrganProfessionForMeetClinic", organProfessions);
        StandinServer.register("ts.department", "findValidOrganProfessionForTransfer", organProfessions);
        StandinServer.register("basic.departmentService", "findValidDepartmentOrgan", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject profession = StandinServer.find("departments", "deptId", args.get(1).getAsInt());
                return profession == null ? new JsonArray()
                        : select("departments", "organId", args.get(0).getAsInt(), "professionCode", profession.get("professionCode").getAsString());
            }
        });
        Handler doctorsOfOrgan = new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                boolean pageFirst = "queryDoctorListWithPage".equals(call.method);
                JsonElement depart = args.get(1);
                JsonArray answer = new JsonArray();
                for (JsonElement d : select("doctors", "organ", args.get(pageFirst ? 2 : 0).getAsInt(),
                        depart.isJsonNull() ? null : "department", depart.isJsonNull() ? null : depart.getAsString())) {
                    // the list tells whether each doctor has appointment sources (none here) and takes consultations
                    JsonObject doctor = d.getAsJsonObject().deepCopy();
                    doctor.addProperty("haveAppoint", 0);
                    doctor.addProperty("isOpen", true);
                    answer.add(doctor);
                }
                return answer;
            }
        };
        StandinServer.register("basic.queryDoctorService", "queryDoctorListWithPage", doctorsOfOrgan);
        StandinServer.register("mc.meetClinicPayCenter", "queryDoctorListWithPageForPayMeetClinicCenter", doctorsOfOrgan);
        Handler doctorsByName = new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String name = args.get(2).getAsString();
                JsonArray answer = new JsonArray();
                for (JsonElement d : select("doctors", "organ", args.get(1).getAsInt(), null, null)) {
                    if (d.getAsJsonObject().get("name").getAsString().contains(name)) {
                        // as the department's list tells them
                        JsonObject doctor = d.getAsJsonObject().deepCopy();
                        doctor.addProperty("haveAppoint", 0);
                        doctor.addProperty("isOpen", true);
                        answer.add(doctor);
                    }
                }
                return answer;
            }
        };
        StandinServer.register("mc.meetClinicPayCenter", "findDoctorByNameLikeForPayMeetCenter", doctorsByName);
        StandinServer.register("mc.meetClinicService", "findDoctorByNameLikeWithHistory", doctorsByName);
        // (doctorId): the doctor's case-discussion groups, and his talks ("mrd" groups, the
        // discussions of medical records).
        StandinServer.register("eh.meetClinicDiscussionService", "getGroupsWithOutMRD", new Handler() {
            @Override
            public Object handle(Call call) {
                return groupsOf(call.args.getAsJsonArray().get(0).getAsInt(), false);
            }
        });
        Handler talks = new Handler() {
            @Override
            public Object handle(Call call) {
                return groupsOf(call.args.getAsJsonArray().get(0).getAsInt(), true);
            }
        };
        StandinServer.register("eh.meetClinicDiscussionService", "getMedicalRecordDiscussionData", talks);
        StandinServer.register("mc.meetClinicDiscussionService", "getMedicalRecordDiscussionData", talks);
        // (consultationId, doctor ids, title): a new talk of the calling doctor with the others.
        StandinServer.register("mc.meetClinicGroupService", "creatMedicalRecordDiscussionGroup", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray members = new JsonArray();
                members.add(call.doctor().get("doctorId"));
                for (JsonElement id : args.get(1).getAsJsonArray()) {
                    if (!members.contains(id)) {
                        members.add(id);
                    }
                }
                if (members.size() < 2) {
                    throw new RpcException(609, "请选择参与讨论的医生");
                }
                JsonObject group = new JsonObject();
                synchronized (StandinServer.class) {
                    group.addProperty("groupId", "t" + (list("groups").size() + 1));
                    group.add("title", args.get(2).isJsonNull() ? new com.google.gson.JsonPrimitive("讨论组") : args.get(2));
                    group.add("members", members);
                    group.addProperty("mrd", true);
                    list("groups").add(group);
                }
                chatGroup(group.get("groupId").getAsString(), group.get("title").getAsString(), members);
                JsonObject answer = new JsonObject();
                answer.add("groupId", group.get("groupId"));
                return answer;
            }
        });

        // Doctor talk / case-discussion groups of the seed "groups": members, title, renaming.
        StandinServer.register("mc.meetClinicGroupMemberService", "findDoctorsByGroupId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray doctors = new JsonArray();
                for (JsonElement id : group(call.args.getAsJsonArray().get(0).getAsString()).getAsJsonArray("members")) {
                    doctors.add(StandinServer.find("doctors", "doctorId", id.getAsInt()));
                }
                return doctors;
            }
        });
        StandinServer.register("mc.meetClinicGroupService", "getTitleByGroupId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return group(call.args.getAsJsonArray().get(0).getAsString()).get("title");
            }
        });
        StandinServer.register("mc.meetClinicGroupService", "updateTitleAndSendMsg", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject group = group(args.get(1).getAsString());
                if (!group.getAsJsonArray("members").contains(call.doctor().get("doctorId"))) {
                    throw new RpcException(609, "只有组内医生可以修改组名");
                }
                group.add("title", args.get(0));
                chatGroup(group.get("groupId").getAsString(), group.get("title").getAsString(), group.getAsJsonArray("members"));
                return "true";
            }
        });
        // Paid consultations ("ischarge" 1): the requester pays by QR code ("payflag" 1 once paid).
        StandinServer.register("mc.meetClinicPayService", "getIscharge", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject meetClinic = meetClinic(call.args.getAsJsonArray().get(0).getAsInt()).getAsJsonObject("meetClinic");
                return meetClinic.has("ischarge") ? meetClinic.get("ischarge").getAsInt() : 0;
            }
        });
        StandinServer.register("mc.meetClinicPayService", "getPayFlag", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject meetClinic = meetClinic(call.args.getAsJsonArray().get(0).getAsInt()).getAsJsonObject("meetClinic");
                return meetClinic.has("payflag") ? meetClinic.get("payflag").getAsInt() : 0;
            }
        });
        // (meetClinicId, payWay, fee, device): the link the QR code shows for paying the fee.
        StandinServer.register("eh.meetClinicFeeService", "getUrlByMeetclinicId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject meetClinic = meetClinic(args.get(0).getAsInt()).getAsJsonObject("meetClinic");
                if (meetClinic.has("payflag") && meetClinic.get("payflag").getAsInt() == 1) {
                    throw new RpcException(609, "该会诊已支付");
                }
                return StandinServer.data().get("payHost").getAsString() + "?bizType=meetclinic&bizId=" + args.get(0).getAsString()
                        + "&payWay=" + args.get(1).getAsString() + "&fee=" + args.get(2).getAsString();
            }
        });
        StandinServer.register("mc.cloudAppointRecordService", "getPayFlagById", new Handler() {
            @Override
            public Object handle(Call call) {
                return 0;
            }
        });
        StandinServer.register("mc.meetClinicPayService", "getPayChannel", new Handler() {
            @Override
            public Object handle(Call call) {
                return list("payChannels");
            }
        });
        // The invited doctor answers the requester's refund request of a paid consultation: refused
        // (14, 15 when it was to end it) or agreed (refunded: 12 and cancelled, 13 and ended).
        StandinServer.register("mc.meetClinicFinishService", "refuseToRefund", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject meetClinic = refundAuditing(call.args.getAsJsonArray().get(0).getAsInt(), call);
                meetClinic.addProperty("payStatus", "end".equals(meetClinic.get("refundOf").getAsString()) ? 15 : 14);
                meetClinic.addProperty("failedReason", "受邀医生拒绝退款");
                return true;
            }
        });
        StandinServer.register("mc.meetClinicFinishService", "agreeToRefund", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject meetClinic = refundAuditing(call.args.getAsJsonArray().get(0).getAsInt(), call);
                boolean end = "end".equals(meetClinic.get("refundOf").getAsString());
                meetClinic.addProperty("payStatus", end ? 13 : 12);
                meetClinic.addProperty("meetClinicStatus", end ? 2 : 9);
                return true;
            }
        });

        // Inquiries with patients, newest first, a page at a time: (docId, tab, start, limit), the
        // tab 0 all, 3 to accept, 4 in progress, 2 over; (doctorId, start, limit) the unfinished
        // or finished ones; (doctorId, patient name, start, limit) the finished ones of a patient.
        StandinServer.register("consult.consultService", "findConsultByDocIdWithPage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int tab = args.get(1).getAsInt();
                int min = tab == 3 ? 0 : tab == 4 ? 1 : tab == 2 ? 2 : 0;
                int max = tab == 3 ? 0 : tab == 4 ? 1 : Integer.MAX_VALUE;
                return page(consults(args.get(0).getAsInt(), min, max, ""), args.get(2).getAsInt(), args.get(3).getAsInt());
            }
        });
        StandinServer.register("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(consults(args.get(0).getAsInt(), 0, 1, ""), args.get(1).getAsInt(), args.get(2).getAsInt());
            }
        });
        StandinServer.register("consult.consultService", "findFinishedConsultAndPatientByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(consults(args.get(0).getAsInt(), 2, Integer.MAX_VALUE, ""), args.get(1).getAsInt(), args.get(2).getAsInt());
            }
        });
        StandinServer.register("consult.consultService", "findFinishedConsultByDoctorIdAndPatNameWithPage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String name = args.get(1).isJsonNull() ? "" : args.get(1).getAsString();
                return page(consults(args.get(0).getAsInt(), 2, Integer.MAX_VALUE, name), args.get(2).getAsInt(), args.get(3).getAsInt());
            }
        });
        StandinServer.register("consult.consultService", "getConsultAndPatientById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject consult = StandinServer.find("consults", "consultId", call.args.getAsJsonArray().get(0).getAsInt());
                if (consult == null) {
                    throw new RpcException(404, "咨询不存在");
                }
                JsonObject answer = new JsonObject();
                JsonObject shown = consult.deepCopy();
                shown.addProperty("statusText", CONSULT_STATUS_TEXTS[Math.min(consult.get("consultStatus").getAsInt(), 3)]);
                answer.add("consult", shown);
                answer.add("patient", patient(consult.get("requestMpi").getAsString()));
                answer.add("cdrOtherdocs", new JsonArray());
                answer.add("consultOtherdocs", new JsonArray());
                JsonObject exeDoctor = doctorView(consult.get("exeDoctor").getAsInt());
                answer.add("exeDoctor", exeDoctor);
                // the group the inquiry came to: the doctor's department
                answer.add("groupName", exeDoctor.get("organProfessionText"));
                answer.add("leaveMessageList", new JsonArray());
                return answer;
            }
        });
        // (consultId, reason, doctorId): only a pending inquiry, or one accepted without a reply, can be refused.
        StandinServer.register("consult.consultService", "refuseConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = StandinServer.find("consults", "consultId", args.get(0).getAsInt());
                if (consult == null || consult.get("consultStatus").getAsInt() > 1 || consult.has("messages")) {
                    throw new RpcException(609, "该咨询已处理，不能拒绝");
                }
                consult.addProperty("consultStatus", 3);
                consult.addProperty("status", 3);
                consult.add("cancelCause", args.get(1));
                return true;
            }
        });

        // Net clinics: the doctor's list, (doctorId, finishFlag, status, start, limit), the flag 0
        // all, 1 the running and 2 the finished or refused ones; detail, finish (order status 7)
        // and refuse (order status 5).
        StandinServer.register("nc.networkclinicService", "findClinicListByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int doctorId = args.get(0).getAsInt();
                int finishFlag = args.get(1).getAsInt();
                JsonArray found = new JsonArray();
                JsonArray all = list("netClinics");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject clinic = all.get(i).getAsJsonObject();
                    int orderStatus = clinic.get("orderStatus").getAsInt();
                    boolean over = orderStatus == 5 || orderStatus == 7;
                    if (clinic.get("doctorId").getAsInt() == doctorId && (finishFlag == 0 || over == (finishFlag == 2))) {
                        JsonObject item = new JsonObject();
                        item.add("networkclinic", clinic);
                        item.add("patient", patient(clinic.get("mpiId").getAsString()));
                        found.add(item);
                    }
                }
                return page(found, args.get(3).getAsInt(), args.get(4).getAsInt());
            }
        });
        StandinServer.register("nc.networkclinicService", "getClinicDetailByIdForDoctor", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject clinic = netClinic(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject answer = new JsonObject();
                answer.add("networkclinic", clinic);
                answer.add("patient", patient(clinic.get("mpiId").getAsString()));
                answer.add("cdrOtherdocs", new JsonArray());
                return answer;
            }
        });
        StandinServer.register("nc.netclinicFinishService", "docFinishClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return setOrderStatus(call.args.getAsJsonArray().get(0).getAsInt(), 7, "已完成");
            }
        });
        StandinServer.register("nc.netclinicDocRejectService", "doctorRejectClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                String answer = setOrderStatus(args.get(0).getAsInt(), 5, "已拒绝");
                netClinic(args.get(0).getAsInt()).add("cancelReason", args.get(1));
                return answer;
            }
        });
    }

    static {
        // the chat server knows the seed's groups and consultations' chat groups
        for (JsonElement g : list("groups")) {
            JsonObject group = g.getAsJsonObject();
            chatGroup(group.get("groupId").getAsString(), group.get("title").getAsString(), group.getAsJsonArray("members"));
        }
        for (JsonElement e : list("meetClinics")) {
            chatGroup(e.getAsJsonObject());
        }
        // and the messages that the seed's doctors wrote in the groups
        String prefix = StandinServer.data().getAsJsonObject("sdkConfig").getAsJsonObject("props").get("hx-userprefix").getAsString();
        for (JsonElement e : list("groupMessages")) {
            JsonObject message = e.getAsJsonObject();
            JsonObject doctor = StandinServer.find("doctors", "doctorId", message.get("doctorId").getAsInt());
            java.util.Map<String, String> attributes = new java.util.HashMap<>();
            attributes.put("name", doctor.get("name").getAsString());
            attributes.put("busType", "8");
            try {
                long time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(message.get("sendTime").getAsString()).getTime();
                com.hyphenate.chat.EMGroupManager.serverGroupMessage(message.get("groupId").getAsString(), prefix + doctor.get("doctorId").getAsString(),
                        message.get("msg").getAsString(), time, attributes);
            } catch (java.text.ParseException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private ConsultServices() {
    }

    private static synchronized JsonArray list(String name) {
        JsonArray list = StandinServer.data().getAsJsonArray(name);
        if (list == null) {
            list = new JsonArray();
            StandinServer.data().add(name, list);
        }
        return list;
    }

    /** The objects of a list whose field has the value (and, when given, whose second field too). */
    private static JsonArray select(String name, String field, int value, String field2, String value2) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsInt() == value && (field2 == null || o.has(field2) && o.get(field2).getAsString().equals(value2))) {
                answer.add(o);
            }
        }
        return answer;
    }

    /**
     * A paid and paid-for consultation that the requester cancels or ends waits for the invited
     * doctors to refund it (7); answers whether it does.
     */
    private static boolean askRefund(JsonObject record) throws RpcException {
        JsonObject meetClinic = record.getAsJsonObject("meetClinic");
        if (!meetClinic.has("ischarge") || meetClinic.get("ischarge").getAsInt() != 1 || meetClinic.get("payflag").getAsInt() != 1) {
            return false;
        }
        if (meetClinic.get("meetClinicStatus").getAsInt() >= 2 || meetClinic.has("payStatus") && meetClinic.get("payStatus").getAsInt() == 7) {
            throw new RpcException(609, "该会诊已有其他操作，请刷新");
        }
        meetClinic.addProperty("payStatus", 7);
        meetClinic.addProperty("refundOf", meetClinic.get("meetClinicStatus").getAsInt() == 1 ? "end" : "cancel");
        return true;
    }

    /** A paid consultation waiting for the calling invited doctor to answer its refund request. */
    private static JsonObject refundAuditing(int id, Call call) throws RpcException {
        JsonObject record = meetClinic(id);
        JsonObject meetClinic = record.getAsJsonObject("meetClinic");
        if (result(record, call.doctor().get("doctorId").getAsInt()) == null) {
            throw new RpcException(609, "只有受邀医生可以处理退款");
        }
        if (!meetClinic.has("payStatus") || meetClinic.get("payStatus").getAsInt() != 7) {
            throw new RpcException(609, "该会诊没有待审核的退款");
        }
        return meetClinic;
    }

    /** A copy of the consultation with its types and aims as their words, as the detail shows them. */
    private static JsonObject withTexts(JsonObject meetClinic) {
        JsonObject copy = meetClinic.deepCopy();
        for (String field : new String[]{"meetclinicTypes", "meetclinicAims"}) {
            if (!copy.has(field) || copy.get(field).isJsonNull() || copy.get(field).getAsString().isEmpty()) {
                continue;
            }
            StringBuilder words = new StringBuilder();
            for (String id : copy.get(field).getAsString().split(",")) {
                JsonObject dic = StandinServer.find(field, "keyTxt", id.trim());
                words.append(words.length() == 0 ? "" : ",").append(dic == null ? id : dic.get("valueTxt").getAsString());
            }
            copy.addProperty(field, words.toString());
        }
        return copy;
    }

    private static JsonArray groupsOf(int doctorId, boolean mrd) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : list("groups")) {
            JsonObject group = g.getAsJsonObject();
            boolean isMrd = group.has("mrd") && group.get("mrd").getAsBoolean();
            if (isMrd == mrd && group.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(doctorId))) {
                JsonObject bean = new JsonObject();
                bean.add("groupId", group.get("groupId"));
                groups.add(bean);
            }
        }
        return groups;
    }

    /**
     * Sets a chat group up on the chat server (the IM stand-in) with these doctors as members. The
     * app logs in to the chat server with the configured user prefix and the doctor's user id, or
     * with the bare id before the configuration has come: a member is known under both names.
     */
    static void chatGroup(String groupId, String name, JsonArray doctorIds) {
        String prefix = StandinServer.data().getAsJsonObject("sdkConfig").getAsJsonObject("props").get("hx-userprefix").getAsString();
        java.util.List<String> members = new java.util.ArrayList<>();
        for (JsonElement id : doctorIds) {
            members.add(prefix + id.getAsString());
            members.add(id.getAsString());
        }
        com.hyphenate.chat.EMGroupManager.serverSetGroup(groupId, name, members);
    }

    /** The consultation's chat group: the requester and the invited doctors. */
    private static void chatGroup(JsonObject record) {
        JsonObject meetClinic = record.getAsJsonObject("meetClinic");
        JsonArray doctors = new JsonArray();
        doctors.add(meetClinic.get("requestDoctor"));
        for (JsonElement r : record.getAsJsonArray("results")) {
            doctors.add(r.getAsJsonObject().get("targetDoctor"));
        }
        JsonElement patient = patient(meetClinic.get("mpiid").getAsString());
        String name = patient.isJsonObject() ? patient.getAsJsonObject().get("patientName").getAsString() + "的会诊" : "会诊";
        chatGroup(meetClinic.get("sessionID").getAsString(), name, doctors);
    }

    /** A consultation as its list rows read it: the clinic with its texts, its results and the patient. */
    private static JsonObject listItem(JsonObject record, int doctorId, boolean requested) {
        JsonObject item = new JsonObject();
        JsonObject meetClinic = record.getAsJsonObject("meetClinic").deepCopy();
        meetClinic.addProperty("meetClinicStatusText", STATUS_TEXTS.get(meetClinic.get("meetClinicStatus").getAsInt()));
        JsonObject requester = StandinServer.find("doctors", "doctorId", meetClinic.get("requestDoctor").getAsInt());
        meetClinic.add("requestDoctorText", requester.get("name"));
        meetClinic.add("requestDepartText", requester.get("professionText"));
        meetClinic.add("requestOrganText", requester.get("organText"));
        item.add("meetClinic", meetClinic);
        JsonArray results = record.getAsJsonArray("results").deepCopy();
        for (JsonElement r : results) {
            r.getAsJsonObject().addProperty("exeStatusText", STATUS_TEXTS.get(r.getAsJsonObject().get("exeStatus").getAsInt()));
        }
        // a paid one with a refund asked: its state and each part's are the refund's
        String refund = meetClinic.has("payStatus") ? REFUND_TEXTS.get(meetClinic.get("payStatus").getAsInt()) : null;
        if (refund != null) {
            meetClinic.addProperty("meetClinicStatusText", refund);
            for (JsonElement r : results) {
                r.getAsJsonObject().addProperty("exeStatusText", refund);
            }
        }
        if (requested) {
            item.add("meetClinicResults", results);
        } else {
            for (JsonElement r : results) {
                if (r.getAsJsonObject().get("targetDoctor").getAsInt() == doctorId) {
                    item.add("meetClinicResult", r);
                }
            }
        }
        item.add("patient", patient(meetClinic.get("mpiid").getAsString()));
        return item;
    }

    private static JsonArray page(JsonArray all, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** A patient as the screens read him: with his age (from the birthday) and sex text. */
    private static JsonElement patient(String mpiId) {
        JsonObject patient = StandinServer.find("patients", "mpiId", mpiId);
        if (patient == null) {
            return JsonNull.INSTANCE;
        }
        patient = patient.deepCopy();
        if (patient.has("birthday") && !patient.has("age")) {
            java.time.LocalDate birthday = java.time.LocalDate.parse(patient.get("birthday").getAsString().substring(0, 10));
            patient.addProperty("age", java.time.Period.between(birthday, java.time.LocalDate.now()).getYears());
        }
        if (patient.has("patientSex") && !patient.has("patientSexText")) {
            patient.addProperty("patientSexText", "1".equals(patient.get("patientSex").getAsString()) ? "男" : "女");
        }
        return patient;
    }

    /** The pictures join the consultation's pictures, each named by its type. */
    private static String addDocs(JsonObject record, JsonArray pictures) {
        JsonArray docs = record.getAsJsonArray("otherdocs");
        for (JsonElement e : pictures) {
            JsonObject doc = e.getAsJsonObject();
            doc.addProperty("docTypeText", PatientServices.DOC_TYPES.get(doc.get("docType").getAsString()));
            docs.add(doc);
        }
        return "true";
    }

    /** The part of a doctor invited to the consultation, pending (0), with the next result id. */
    private static JsonObject newResult(JsonObject record, JsonElement organ, JsonElement depart, JsonElement doctorId) {
        int id = record.getAsJsonObject("meetClinic").get("meetClinicId").getAsInt();
        int resultId = id * 10 + 1;
        for (JsonElement r : record.getAsJsonArray("results")) {
            resultId = Math.max(resultId, r.getAsJsonObject().get("meetClinicResultId").getAsInt() + 1);
        }
        JsonObject result = new JsonObject();
        result.addProperty("meetClinicResultId", resultId);
        result.addProperty("meetClinicId", id);
        result.add("targetOrgan", organ);
        result.add("targetDepart", depart);
        result.add("targetDoctor", doctorId);
        JsonObject doctor = StandinServer.find("doctors", "doctorId", doctorId.getAsInt());
        result.addProperty("targetDoctorText", doctor == null ? "" : doctor.get("name").getAsString());
        result.addProperty("teamDoctor", doctor != null && doctor.has("teams") && doctor.get("teams").getAsBoolean());
        result.addProperty("exeStatus", 0);
        record.getAsJsonArray("results").add(result);
        return result;
    }

    /**
     * Doctors the 会诊中心's doctor invites to a running consultation, each [organ, department, doctor]:
     * one pending part each, and they join its chat group. A doctor already in it answers 609.
     */
    private static boolean invite(int meetClinicId, java.util.List<JsonElement[]> doctors) throws RpcException {
        synchronized (StandinServer.class) {
            JsonObject record = meetClinic(meetClinicId);
            if (record.getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt() >= 2) {
                throw new RpcException(609, "会诊已结束");
            }
            if (doctors.isEmpty()) {
                throw new RpcException(609, "请选择会诊医生");
            }
            for (JsonElement[] doctor : doctors) {
                JsonObject joined = result(record, doctor[2].getAsInt());
                if (joined != null || record.getAsJsonObject("meetClinic").get("requestDoctor").getAsInt() == doctor[2].getAsInt()) {
                    throw new RpcException(609, (joined != null ? joined.get("targetDoctorText").getAsString() : "申请医生") + "已在本次会诊中");
                }
            }
            for (JsonElement[] doctor : doctors) {
                newResult(record, doctor[0], doctor[1], doctor[2]);
            }
            chatGroup(record);
            return true;
        }
    }

    private static JsonObject meetClinic(int id) throws RpcException {
        for (JsonElement e : list("meetClinics")) {
            if (e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new RpcException(609, "会诊单不存在");
    }

    private static JsonObject result(JsonObject record, int doctorId) {
        for (JsonElement r : record.getAsJsonArray("results")) {
            if (r.getAsJsonObject().get("targetDoctor").getAsInt() == doctorId) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private static void accept(JsonObject record, int doctorId) throws RpcException {
        JsonObject result = result(record, doctorId);
        if (result == null || result.get("exeStatus").getAsInt() != 0) {
            throw new RpcException(609, "该会诊已处理");
        }
        result.addProperty("exeStatus", 1);
        record.getAsJsonObject("meetClinic").addProperty("meetClinicStatus", 1);
    }

    private static JsonObject resultById(int resultId) throws RpcException {
        for (JsonElement e : list("meetClinics")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("results")) {
                if (r.getAsJsonObject().get("meetClinicResultId").getAsInt() == resultId) {
                    return r.getAsJsonObject();
                }
            }
        }
        throw new RpcException(609, "会诊单不存在");
    }

    private static JsonObject group(String groupId) throws RpcException {
        JsonObject group = StandinServer.find("groups", "groupId", groupId);
        if (group == null) {
            throw new RpcException(609, "讨论组不存在");
        }
        return group;
    }

    /** Ends or cancels a consultation that is still open; an over one answers 609. */
    private static boolean close(JsonObject record, int status) throws RpcException {
        JsonObject meetClinic = record.getAsJsonObject("meetClinic");
        if (meetClinic.get("meetClinicStatus").getAsInt() >= 2) {
            throw new RpcException(609, "会诊已结束");
        }
        meetClinic.addProperty("meetClinicStatus", status);
        // the invited doctors' open parts close with it: one in progress is done when the
        // consultation ends, the rest are cancelled
        for (JsonElement r : record.getAsJsonArray("results")) {
            JsonObject result = r.getAsJsonObject();
            int exeStatus = result.get("exeStatus").getAsInt();
            if (exeStatus < 2) {
                result.addProperty("exeStatus", exeStatus == 1 && status == 2 ? 2 : 9);
            }
        }
        return true;
    }

    /**
     * Once no invited doctor is left to answer, the consultation is done (2) when one of them
     * gave his opinion, refused (8) when all refused.
     */
    private static void settle(JsonObject record) {
        boolean answered = false;
        for (JsonElement r : record.getAsJsonArray("results")) {
            int exeStatus = r.getAsJsonObject().get("exeStatus").getAsInt();
            if (exeStatus < 2) {
                return;
            }
            answered |= exeStatus == 2;
        }
        JsonObject meetClinic = record.getAsJsonObject("meetClinic");
        if (meetClinic.get("meetClinicStatus").getAsInt() < 2) {
            meetClinic.addProperty("meetClinicStatus", answered ? 2 : 8);
        }
    }

    /** A doctor as the detail screens read him: with his title and department texts. */
    private static JsonObject doctorView(int doctorId) {
        JsonObject doctor = StandinServer.find("doctors", "doctorId", doctorId);
        if (doctor == null) {
            return new JsonObject();
        }
        doctor = doctor.deepCopy();
        if (!doctor.has("organProfessionText") && doctor.has("professionText")) {
            doctor.add("organProfessionText", doctor.get("professionText"));
        }
        if (!doctor.has("proTitleText") && doctor.has("proTitle")) {
            doctor.addProperty("proTitleText", PRO_TITLES.get(doctor.get("proTitle").getAsString()));
        }
        return doctor;
    }

    /**
     * The doctor's inquiries with their patients, newest first, whose status lies between min and
     * max and whose patient's name holds the given part.
     */
    private static JsonArray consults(int doctorId, int min, int max, String name) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement e : list("consults")) {
            all.add(e.getAsJsonObject());
        }
        all.sort(java.util.Comparator.comparing((JsonObject c) -> c.get("requestTime").getAsString()).reversed());
        JsonArray answer = new JsonArray();
        for (JsonObject consult : all) {
            int status = consult.get("consultStatus").getAsInt();
            JsonElement patient = patient(consult.get("requestMpi").getAsString());
            if (consult.get("exeDoctor").getAsInt() == doctorId && status >= min && status <= max
                    && (name.isEmpty() || patient.isJsonObject() && patient.getAsJsonObject().get("patientName").getAsString().contains(name))) {
                JsonObject model = new JsonObject();
                JsonObject shown = consult.deepCopy();
                shown.addProperty("statusText", CONSULT_STATUS_TEXTS[Math.min(status, 3)]);
                model.add("consult", shown);
                model.add("patient", patient);
                answer.add(model);
            }
        }
        return answer;
    }

    private static JsonObject netClinic(int id) throws RpcException {
        JsonObject clinic = StandinServer.find("netClinics", "clinicId", id);
        if (clinic == null) {
            throw new RpcException(609, "门诊不存在");
        }
        return clinic;
    }

    private static String setOrderStatus(int id, int status, String text) throws RpcException {
        JsonObject clinic = netClinic(id);
        int current = clinic.get("orderStatus").getAsInt();
        if (current == 5 || current == 7) {
            throw new RpcException(609, "门诊已结束");
        }
        clinic.addProperty("orderStatus", status);
        clinic.addProperty("orderStatusText", text);
        return "true";
    }
}
