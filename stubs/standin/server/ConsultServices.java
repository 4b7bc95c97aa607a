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
    private static final Map<Integer, String> STATUS_TEXTS = new HashMap<>();

    static {
        STATUS_TEXTS.put(0, "待处理");
        STATUS_TEXTS.put(1, "进行中");
        STATUS_TEXTS.put(2, "已完成");
        STATUS_TEXTS.put(8, "已拒绝");
        STATUS_TEXTS.put(9, "已取消");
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
                    int id = 1001 + clinics.size();
                    meetClinic.addProperty("meetClinicId", id);
                    meetClinic.addProperty("meetClinicStatus", 0);
                    meetClinic.addProperty("sessionID", "mc" + id);
                    JsonArray results = new JsonArray();
                    for (JsonElement t : targets) {
                        JsonObject target = t.getAsJsonObject();
                        JsonObject result = new JsonObject();
                        result.addProperty("meetClinicResultId", id * 10 + results.size() + 1);
                        result.addProperty("meetClinicId", id);
                        result.add("targetOrgan", target.get("targetOrgan"));
                        result.add("targetDepart", target.get("targetDepart"));
                        result.add("targetDoctor", target.get("targetDoctor"));
                        JsonObject doctor = StandinServer.find("doctors", "doctorId", target.get("targetDoctor").getAsInt());
                        result.addProperty("targetDoctorText", doctor == null ? "" : doctor.get("name").getAsString());
                        result.addProperty("teamDoctor", doctor != null && doctor.has("teams") && doctor.get("teams").getAsBoolean());
                        result.addProperty("exeStatus", 0);
                        results.add(result);
                    }
                    JsonObject record = new JsonObject();
                    record.add("meetClinic", meetClinic);
                    record.add("results", results);
                    record.add("otherdocs", args.size() > 2 ? args.get(2) : new JsonArray());
                    clinics.add(record);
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
        // (doctorId, type, status, start, limit): the consultations this doctor requested (type 0)
        // or was invited to (other types), pending ones in "unfinished", the rest in "completed".
        StandinServer.register("mc.meetClinicService", "findMeetClinicList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int doctorId = args.get(0).getAsInt();
                boolean requested = args.get(1).getAsInt() == 0;
                JsonArray unfinished = new JsonArray();
                JsonArray completed = new JsonArray();
                for (JsonElement e : list("meetClinics")) {
                    JsonObject record = e.getAsJsonObject();
                    JsonObject meetClinic = record.getAsJsonObject("meetClinic");
                    boolean mine = requested ? meetClinic.get("requestDoctor").getAsInt() == doctorId : result(record, doctorId) != null;
                    if (!mine) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    meetClinic = meetClinic.deepCopy();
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
                    item.add("meetClinicResults", results);
                    // the doctor's own result when invited, else the first one
                    item.add("meetClinicResult", results.get(0));
                    for (JsonElement r : results) {
                        if (r.getAsJsonObject().get("targetDoctor").getAsInt() == doctorId) {
                            item.add("meetClinicResult", r);
                        }
                    }
                    item.add("patient", patient(meetClinic.get("mpiid").getAsString()));
                    (meetClinic.get("meetClinicStatus").getAsInt() < 2 ? unfinished : completed).add(item);
                }
                JsonObject body = new JsonObject();
                body.add("unfinished", unfinished);
                body.add("completed", completed);
                return body;
            }
        });
        Handler detail = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                int doctorId = call.doctor().get("doctorId").getAsInt();
                JsonObject meetClinic = record.getAsJsonObject("meetClinic");
                JsonObject answer = new JsonObject();
                answer.add("meetClinic", meetClinic);
                answer.add("patient", patient(meetClinic.get("mpiid").getAsString()));
                answer.add("requestDoctor", StandinServer.find("doctors", "doctorId", meetClinic.get("requestDoctor").getAsInt()));
                JsonArray inDoctors = new JsonArray();
                JsonArray resultIds = new JsonArray();
                for (JsonElement r : record.getAsJsonArray("results")) {
                    JsonObject result = r.getAsJsonObject();
                    JsonObject in = new JsonObject();
                    in.add("exeStatus", result.get("exeStatus"));
                    in.add("doc", StandinServer.find("doctors", "doctorId", result.get("targetDoctor").getAsInt()));
                    inDoctors.add(in);
                    resultIds.add(result.get("meetClinicResultId"));
                }
                answer.add("inDoctors", inDoctors);
                answer.add("meetClinicResultIds", resultIds);
                answer.add("cdrOtherdocs", record.get("otherdocs"));
                JsonObject mine = result(record, doctorId);
                answer.add("status", mine != null ? mine.get("exeStatus") : meetClinic.get("meetClinicStatus"));
                answer.addProperty("resultId", mine != null ? mine.get("meetClinicResultId").getAsInt() : 0);
                answer.addProperty("exeStatus", mine != null ? mine.get("exeStatus").getAsInt() : -1);
                return answer;
            }
        };
        StandinServer.register("mc.tj_meetClinicService", "getMeetclinicDetail", detail);
        StandinServer.register("mc.meetClinicPayDetailService", "getPayMeetClinicDetail", detail);
        StandinServer.register("mc.tj_endMeetClinic", "endMeetClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return close(call.args.getAsJsonArray().get(0).getAsInt(), 2);
            }
        });
        StandinServer.register("mc.tj_endMeetClinic", "endMeetClinicByRequest", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return close(call.args.getAsJsonArray().get(0).getAsInt(), 2);
            }
        });
        Handler cancel = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                close(args.get(0).getAsInt(), 9);
                meetClinic(args.get(0).getAsInt()).getAsJsonObject("meetClinic").add("cancelCause", args.get(1));
                return "true";
            }
        };
        StandinServer.register("mc.cancelMeetClinic", "cancelMeetClinic", cancel);
        StandinServer.register("mc.cancelMeetClinic", "cancelPayMeetclinic", cancel);
        // (meetClinicId, reason, doctorId): the invited doctor refuses; his result becomes 8.
        StandinServer.register("mc.tj_meetClinic", "refuseMeetClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = meetClinic(args.get(0).getAsInt());
                JsonObject result = result(record, args.get(2).getAsInt());
                if (result == null || result.get("exeStatus").getAsInt() >= 2) {
                    throw new RpcException(609, "该医生已不能拒绝本次会诊");
                }
                result.addProperty("exeStatus", 8);
                result.add("cause", args.get(1));
                return true;
            }
        });
        // The invited doctor accepts (his result and the consultation go to 1), writes his opinion
        // (his result goes to 2) and the requester reads the opinions by result ids.
        StandinServer.register("mc.meetClinicService", "updateStatusToAccepted", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject record = meetClinic(call.args.getAsJsonArray().get(0).getAsInt());
                accept(record, call.doctor().get("doctorId").getAsInt());
                return "true";
            }
        });
        StandinServer.register("mc.refusePayMeetClinicService", "acceptByTargetDoc", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject bean = call.args.getAsJsonArray().get(0).getAsJsonObject();
                accept(meetClinic(bean.get("meetClinicId").getAsInt()), bean.get("exeDoctor").getAsInt());
                return true;
            }
        });
        StandinServer.register("mc.tj_saveMeetReport", "saveMeetReportNew", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject report = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject result = resultById(report.get("meetClinicResultId").getAsInt());
                if (result.get("exeStatus").getAsInt() != 1) {
                    throw new RpcException(609, "请先接诊");
                }
                result.add("meetReport", report.get("meetReport"));
                result.addProperty("exeStatus", 2);
                return "true";
            }
        });
        StandinServer.register("mc.tj_meetClinicResult", "findReportByList", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray answer = new JsonArray();
                for (JsonElement id : call.args.getAsJsonArray().get(0).getAsJsonArray()) {
                    JsonObject result = resultById(id.getAsInt());
                    JsonObject item = new JsonObject();
                    item.add("doctor", StandinServer.find("doctors", "doctorId", result.get("targetDoctor").getAsInt()));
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
                return select("departments", "organId", call.args.getAsJsonArray().get(0).getAsInt(), null, null);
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
                        answer.add(d);
                    }
                }
                return answer;
            }
        };
        StandinServer.register("mc.meetClinicPayCenter", "findDoctorByNameLikeForPayMeetCenter", doctorsByName);
        StandinServer.register("mc.meetClinicService", "findDoctorByNameLikeWithHistory", doctorsByName);
        StandinServer.register("eh.meetClinicDiscussionService", "getGroupsWithOutMRD", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray groups = new JsonArray();
                for (JsonElement g : list("groups")) {
                    if (g.getAsJsonObject().getAsJsonArray("members").contains(call.args.getAsJsonArray().get(0))) {
                        JsonObject group = new JsonObject();
                        group.add("groupId", g.getAsJsonObject().get("groupId"));
                        groups.add(group);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.add("body", groups);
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
                return "true";
            }
        });
        StandinServer.register("mc.meetClinicPayService", "getIscharge", new Handler() {
            @Override
            public Object handle(Call call) {
                return 0;
            }
        });
        StandinServer.register("mc.meetClinicPayService", "getPayFlag", new Handler() {
            @Override
            public Object handle(Call call) {
                return 0;
            }
        });
        // Paying a consultation by QR code: the payment link for the meet clinic, and its pay flag,
        // which stays 0 (unpaid) unless a test registers its own answer.
        StandinServer.register("eh.meetClinicFeeService", "getUrlByMeetclinicId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.addProperty("body", "standin-pay:meetclinic/" + call.args.getAsJsonArray().get(0).getAsString());
                return answer;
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
                return new JsonArray();
            }
        });

        // Inquiries. (docId, status, pageIndex, pageSize) and (doctorId, pageIndex, pageSize).
        StandinServer.register("consult.consultService", "findConsultByDocIdWithPage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return consults(args.get(0).getAsInt(), args.get(1).getAsInt());
            }
        });
        StandinServer.register("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                return consults(call.args.getAsJsonArray().get(0).getAsInt(), 0);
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
                answer.add("consult", consult);
                answer.add("patient", patient(consult.get("requestMpi").getAsString()));
                answer.add("cdrOtherdocs", new JsonArray());
                answer.add("consultOtherdocs", new JsonArray());
                answer.add("exeDoctor", StandinServer.find("doctors", "doctorId", consult.get("exeDoctor").getAsInt()));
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

        // Net clinics: detail, finish (order status 7) and refuse (order status 5).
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

    private static JsonElement patient(String mpiId) {
        JsonObject patient = StandinServer.find("patients", "mpiId", mpiId);
        return patient == null ? JsonNull.INSTANCE : patient;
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
    private static boolean close(int id, int status) throws RpcException {
        JsonObject meetClinic = meetClinic(id).getAsJsonObject("meetClinic");
        if (meetClinic.get("meetClinicStatus").getAsInt() >= 2) {
            throw new RpcException(609, "会诊已结束");
        }
        meetClinic.addProperty("meetClinicStatus", status);
        return true;
    }

    /** The doctor's inquiries with patients; status 0 the pending ones, otherwise the others. */
    private static JsonArray consults(int doctorId, int status) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : list("consults")) {
            JsonObject consult = e.getAsJsonObject();
            boolean pending = consult.get("consultStatus").getAsInt() <= 1;
            if (consult.get("exeDoctor").getAsInt() == doctorId && pending == (status == 0)) {
                JsonObject model = new JsonObject();
                model.add("consult", consult);
                model.add("patient", patient(consult.get("requestMpi").getAsString()));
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
