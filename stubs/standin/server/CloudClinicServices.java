/*
 * Registers, in its static initializer, handlers for named remote methods of the clinic services
 * with StandinServer, and each handler takes its arguments by position from the call's JSON array.
 * The handlers read and change the shared in-memory data from StandinServer.data(): clinic records
 * in "cloudClinics", queue rows in "cloudQueues", and invoices in "invoices", with "cloudSearches"
 * and "patientCalls" created on first use. Lookups that fail mostly throw RpcException with code
 * 609, and list results are cut by page(start, limit). The handlers exist only once the class has
 * been initialized, so it must be loaded before any of these methods is called.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's remote (cloud) clinic calls: the desk's to-do and history records, the
 * clinic centre's arranging of receiving doctors, receiving and ending a clinic, booking one on a
 * doctor's cloud sources, cancelling, the summary, and the invoices of remote clinics. The records
 * come from the seed's "cloudClinics", the patients lined up for a clinic from "cloudQueues"; what
 * the app writes stays in memory.
 */
final class CloudClinicServices {

    private static final int END = 2;
    private static final int WAITING_PAY = 4;

    static {
        // (doctorId): the desk's open business. targets: patients lined up for this doctor; request:
        // the queues it lined up and its own requests due by today that are not lined up; unTimeRequest:
        // its requests due on a later day.
        StandinServer.register("mc.cloudAppointRecordService", "findToDoToday", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int doctorId = arg(call, 0).getAsInt();
                JsonArray targets = new JsonArray();
                JsonArray queues = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("cloudQueues")) {
                    JsonObject q = queue(e.getAsJsonObject());
                    if (q.get("clinicStatus").getAsInt() < END) {
                        if (is(q, "targetDoctor", doctorId)) {
                            targets.add(q);
                        } else if (is(q, "requestDoctor", doctorId)) {
                            queues.add(q);
                        }
                    }
                }
                String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                JsonArray records = new JsonArray();
                JsonArray later = new JsonArray();
                for (JsonObject r : records()) {
                    if (r.get("clinicStatus").getAsInt() < END && is(r, "oppdoctor", doctorId)
                            && StandinServer.find("cloudQueues", "appointRecordId", r.get("appointRecordId").getAsInt()) == null) {
                        JsonObject item = todo(r);
                        item.add("record", mirror(r));
                        (r.get("workDate").getAsString().substring(0, 10).compareTo(today) > 0 ? later : records).add(item);
                    }
                }
                JsonObject request = new JsonObject();
                request.add("records", records);
                request.add("queues", queues);
                JsonObject body = new JsonObject();
                body.add("request", request);
                body.add("targets", targets);
                body.add("unTimeRequest", later);
                return body;
            }
        });
        // (doctorId, organId): the organ's clinics received by its virtual (shared) doctor, not yet
        // taken, that a doctor of the organ other than the target (visiting) one may take
        StandinServer.register("mc.cloudAppointRecordService", "findPatientRecords", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = arg(call, 0).getAsInt();
                JsonArray list = new JsonArray();
                for (JsonObject r : records()) {
                    JsonObject virtual = StandinServer.find("cloudVirtualDoctors", "doctorId", r.get("oppdoctor").getAsInt());
                    if (virtual != null && is(virtual, "organ", arg(call, 1).getAsInt()) && r.get("clinicStatus").getAsInt() < END
                            && r.get("receiveStatus").getAsInt() == 0 && !is(r, "doctorId", doctorId)) {
                        list.add(todo(r));
                    }
                }
                return list;
            }
        });
        StandinServer.register("mc.cloudAppointRecordService", "findReceiveClinicRecord", new Handler() {
            @Override
            public Object handle(Call call) {
                return received(arg(call, 0).getAsInt(), 0, arg(call, 1).getAsInt(), arg(call, 2).getAsInt());
            }
        });
        StandinServer.register("mc.cloudAppointRecordService", "findReceiveClinicRecordNew", new Handler() {
            @Override
            public Object handle(Call call) {
                return received(arg(call, 0).getAsInt(), arg(call, 1).getAsInt(), arg(call, 2).getAsInt(), arg(call, 3).getAsInt());
            }
        });
        StandinServer.register("mc.cloudAppointRecordService", "getAppointRecordInfoDoctorSign", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject r = record(arg(call, 1).getAsInt());
                JsonObject visiting = doctor(r.get("doctorId").getAsInt());
                // a clinic's receiving side (the centre until it is taken or arranged); a plain
                // appointment has none but the doctor booked
                JsonObject receiver = r.has("oppdoctor") && !r.get("oppdoctor").isJsonNull()
                        ? doctor(r.get("oppdoctor").getAsInt()) : visiting;
                JsonObject body = new JsonObject();
                body.add("appointRecord", r);
                body.add("patinet", StandinServer.find("patients", "mpiId", r.get("mpiid").getAsString()));
                body.add("doctor", visiting);
                body.add("acceptsDoctor", receiver);
                // the doctor who booked it
                body.add("appointUser", doctor(r.get("appointUser").getAsInt()));
                JsonObject info = new JsonObject();
                info.add("clinicPrice", r.get("clinicPrice"));
                info.add("endTime", r.get("endTime"));
                info.add("appointDepartName", r.get("appointDepartName"));
                info.add("doctorIdText", visiting.get("name"));
                info.add("organIdText", visiting.get("organText"));
                info.add("acceptsDoctorText", receiver.get("name"));
                info.add("acceptsOrganText", receiver.get("organText"));
                body.add("recordInfo", info);
                body.add("illSummaryBeforeAppoint", new JsonArray());
                body.addProperty("canShowPayButton", r.get("appointStatus").getAsInt() == WAITING_PAY);
                return body;
            }
        });
        // The desk and the centre: conflicts, receiving, ending.
        StandinServer.register("mc.cloudAppointRecordService", "haveAppointsForMeWithStartTime", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject r = StandinServer.find("cloudClinics", "telClinicId", arg(call, 0).getAsString());
                return r == null || free(arg(call, 1).getAsInt(), r.get("startTime").getAsString(), r);
            }
        });
        StandinServer.register("mc.cloudAppointRecordService", "haveAppointForRecDocWithStartTime", new Handler() {
            @Override
            public Object handle(Call call) {
                return free(arg(call, 1).getAsInt(), arg(call, 2).getAsString(), null);
            }
        });
        StandinServer.register("mc.cloudClinicStatusChangeService", "receiveVirtualCloud", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject accept = arg(call, 0).getAsJsonObject();
                JsonObject r = StandinServer.find("cloudClinics", "telClinicId", accept.get("telClinicId").getAsString());
                if (r == null) {
                    throw new RpcException(609, "no such clinic");
                }
                if (is(r, "doctorId", accept.get("doctorId").getAsInt())) {
                    throw new RpcException(609, "you can not receive a clinic you are the target doctor of");
                }
                if (r.get("receiveStatus").getAsInt() != 0) {
                    throw new RpcException(609, "该云门诊已被其他医生接收");
                }
                receive(r, accept.get("doctorId").getAsInt(), "已接收");
                if (accept.has("clinicPrice") && !accept.get("clinicPrice").isJsonNull()) {
                    r.add("clinicPrice", accept.get("clinicPrice"));
                }
                // the department he receives it in is the receiving side's
                if (accept.has("appointDepartName") && !accept.get("appointDepartName").isJsonNull()) {
                    r.add("oppdepartName", accept.get("appointDepartName"));
                }
                return "";
            }
        });
        StandinServer.register("mc.cloudClinicStatusChangeService", "showEndButton", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return record(arg(call, 0).getAsInt()).get("clinicStatus").getAsInt() == 1;
            }
        });
        StandinServer.register("mc.cloudClinicSetService", "canOpenRealTimeClinic", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("doctors", "doctorId", arg(call, 0).getAsInt()) != null;
            }
        });
        // (telClinicId): the clinic's status (0 waiting, 1 in the visit, 2 ended)
        StandinServer.register("mc.cloudClinicQueryService", "getQueseStatus", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return byTelClinicId(arg(call, 0).getAsString()).get("clinicStatus").getAsInt();
            }
        });
        // (obj): the requesting doctor lines its patient up for the clinic's receiving doctor
        StandinServer.register("mc.cloudClinicQueueService", "lineUp", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject obj = arg(call, 0).getAsJsonObject();
                JsonObject r = byTelClinicId(obj.get("telClinicId").getAsString());
                if (StandinServer.find("cloudQueues", "appointRecordId", r.get("appointRecordId").getAsInt()) != null) {
                    throw new RpcException(609, "该患者已在排队中");
                }
                JsonArray queues = StandinServer.data().getAsJsonArray("cloudQueues");
                int id = 801;
                for (JsonElement e : queues) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                JsonObject q = new JsonObject();
                q.addProperty("id", id);
                q.add("appointRecordId", r.get("appointRecordId"));
                q.add("clinicType", obj.get("clinicType"));
                q.addProperty("queueStatus", 0);
                q.addProperty("online", r.has("online") && r.get("online").getAsBoolean() ? 1 : 0);
                q.add("requestDoctor", obj.get("requestDoctor"));
                q.add("targetDoctor", obj.get("targetDoctor"));
                queues.add(q);
                return "";
            }
        });
        // (queueId, flag): the patient leaves the queue
        StandinServer.register("mc.cloudClinicQueueService", "quitLineup", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject q = StandinServer.find("cloudQueues", "id", arg(call, 0).getAsInt());
                if (q == null) {
                    throw new RpcException(609, "该患者已不在排队中");
                }
                StandinServer.data().getAsJsonArray("cloudQueues").remove(q);
                return "";
            }
        });
        // (doctorId): whether one of the doctor's own requests waits for its payment
        StandinServer.register("mc.cloudAppointPayService", "hasOrderPay", new Handler() {
            @Override
            public Object handle(Call call) {
                for (JsonObject r : records()) {
                    if (is(r, "oppdoctor", arg(call, 0).getAsInt()) && r.get("appointStatus").getAsInt() == WAITING_PAY) {
                        return true;
                    }
                }
                return false;
            }
        });
        StandinServer.register("mc.cloudAppointPayService", "canPayCloudClinic", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                if (byTelClinicId(arg(call, 0).getAsString()).get("appointStatus").getAsInt() != WAITING_PAY) {
                    throw new RpcException(609, "该预约单已不需要支付");
                }
                return true;
            }
        });
        // (organId, mpiId, callBackType, businessId): the server rings the patient's phone for the
        // doctor; each call is kept in "patientCalls"
        StandinServer.register("eh.callback", "callBackPatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject patient = StandinServer.find("patients", "mpiId", arg(call, 1).getAsString());
                if (patient == null || !patient.has("mobile")) {
                    throw new RpcException(609, "患者未留联系电话，无法呼叫");
                }
                if (!StandinServer.data().has("patientCalls")) {
                    StandinServer.data().add("patientCalls", new JsonArray());
                }
                JsonObject placed = new JsonObject();
                placed.add("doctorId", call.doctor().get("doctorId"));
                placed.add("mobile", patient.get("mobile"));
                placed.add("callBackType", arg(call, 2));
                placed.add("businessId", arg(call, 3));
                StandinServer.data().getAsJsonArray("patientCalls").add(placed);
                return "";
            }
        });
        StandinServer.register("mc.cancelCloudAppointService", "receiverDocAgreeRefund", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject r = record(arg(call, 0).getAsInt());
                r.addProperty("clinicStatus", 9);
                r.addProperty("appointStatus", 2);
                return true;
            }
        });
        StandinServer.register("mc.cloudAppointPayService", "getCloudAppointPayChannel", new Handler() {
            @Override
            public Object handle(Call call) {
                return new JsonArray();
            }
        });
        // (doctorId, organId): the doctor arranges the organ's clinics as its cloud clinic centre
        StandinServer.register("mc.cloudClinicCenterService", "isCloudClinicCenter", new Handler() {
            @Override
            public Object handle(Call call) {
                for (JsonElement e : StandinServer.data().getAsJsonArray("cloudCenters")) {
                    if (is(e.getAsJsonObject(), "doctorId", arg(call, 0).getAsInt()) && is(e.getAsJsonObject(), "organId", arg(call, 1).getAsInt())) {
                        return true;
                    }
                }
                return false;
            }
        });
        StandinServer.register("mc.cloudClinicCenterService", "findTodoTodayForCenter", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int organId = arg(call, 0).getAsInt();
                JsonArray list = new JsonArray();
                for (JsonObject r : records()) {
                    if (r.get("clinicStatus").getAsInt() < END && r.get("organId").getAsInt() == organId) {
                        // the receiving side's record: its other end (oppdoctor) the visiting doctor
                        JsonObject item = new JsonObject();
                        item.add("record", mirror(r));
                        item.add("recDoc", doctor(r.get("oppdoctor").getAsInt()));
                        item.add("reqDoc", StandinServer.find("doctors", "doctorId", r.get("appointUser").getAsInt()));
                        item.add("patient", StandinServer.find("patients", "mpiId", r.get("mpiid").getAsString()));
                        list.add(item);
                    }
                }
                return page(list, arg(call, 1).getAsInt(), arg(call, 2).getAsInt());
            }
        });
        StandinServer.register("mc.cloudClinicCenterService", "cloudClinicCenterJudge", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                // (appointRecordId, doctorId, 1 arrange / 2 change)
                JsonObject r = record(arg(call, 0).getAsInt());
                if (r.get("clinicStatus").getAsInt() >= END) {
                    throw new RpcException(1000001, "该预约已结束");
                }
                return "";
            }
        });
        Handler arrange = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject r = record(arg(call, 0).getAsInt());
                if ("cloudCenterArrangeRemind".equals(call.method) && r.get("receiveStatus").getAsInt() != 0) {
                    return -1;
                }
                receive(r, arg(call, 1).getAsInt(), "已安排");
                return 1;
            }
        };
        StandinServer.register("mc.cloudClinicCenterService", "cloudCenterArrangeRemind", arrange);
        StandinServer.register("mc.cloudClinicCenterService", "cloudCenterChangeReDocRemind", arrange);
        Handler centreDoctors = new Handler() {
            @Override
            public Object handle(Call call) {
                String name = call.args.getAsJsonArray().size() > 3 ? arg(call, 3).getAsString() : "";
                return page(doctors(arg(call, 0).getAsInt(), name, 0), arg(call, 1).getAsInt(), arg(call, 2).getAsInt());
            }
        };
        StandinServer.register("mc.cloudClinicCenterService", "findAllRecDoctorForCenter", centreDoctors);
        StandinServer.register("mc.cloudClinicCenterService", "searchRecDoctorForCenter", centreDoctors);
        // 在线门诊 (index, pageCount, organId or null): the other doctors who are online, those with a
        // login (their phones are on, README), of the organ when one is given, each as {doctor}
        StandinServer.register("mc.cloudClinicQueryService", "findOnlineDoctorsWithOrgan", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonElement organ = call.args.getAsJsonArray().size() > 2 ? arg(call, 2) : null;
                JsonArray online = new JsonArray();
                for (JsonElement d : doctors(organ == null || organ.isJsonNull() ? 0 : organ.getAsInt(), "", call.doctor().get("doctorId").getAsInt())) {
                    JsonObject doctor = d.getAsJsonObject();
                    if (StandinServer.find("accounts", "doctorId", doctor.get("doctorId").getAsInt()) != null) {
                        doctor.addProperty("online", 1);
                        doctor.addProperty("onlineText", "在线");
                        JsonObject row = new JsonObject();
                        row.add("doctor", doctor);
                        online.add(row);
                    }
                }
                return page(online, arg(call, 0).getAsInt(), arg(call, 1).getAsInt());
            }
        });
        // Booking: doctors, their cloud sources, the organ's virtual receiving doctor, the order.
        StandinServer.register("mc.cloudClinicSearchService", "searchDoctorsForClinic", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonElement keyword = arg(call, 0);
                if (!keyword.getAsString().isEmpty() && !searches().contains(keyword)) {
                    searches().add(keyword);
                }
                JsonArray found = new JsonArray();
                for (JsonElement d : doctors(0, keyword.getAsString(), arg(call, 2).getAsInt())) {
                    if (StandinServer.find("cloudSources", "doctorID", d.getAsJsonObject().get("doctorId").getAsInt()) != null) {
                        found.add(d);
                    }
                }
                return page(found, arg(call, 4).getAsInt(), arg(call, 5).getAsInt());
            }
        });
        StandinServer.register("mc.cloudClinicSearchService", "queryOrganByDetailType", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().getAsJsonArray("organs");
            }
        });
        StandinServer.register("mc.cloudClinicSearchService", "querySearchContents", new Handler() {
            @Override
            public Object handle(Call call) {
                return searches();
            }
        });
        // The search history (the keywords searchDoctorsForClinic keeps): one deleted, or all; "true" is done.
        StandinServer.register("mc.cloudClinicSearchService", "deleteOneSearchContent", new Handler() {
            @Override
            public Object handle(Call call) {
                searches().remove(arg(call, 1));
                return "true";
            }
        });
        StandinServer.register("mc.cloudClinicSearchService", "deleteAllSearchContents", new Handler() {
            @Override
            public Object handle(Call call) {
                StandinServer.data().add("cloudSearches", new JsonArray());
                return "true";
            }
        });
        StandinServer.register("mc.cloudAppointRecordService", "searchDoctorDateSourcesWithFlag", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = arg(call, 0).getAsInt();
                JsonArray groups = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("cloudSources")) {
                    JsonObject day = e.getAsJsonObject();
                    if (day.get("doctorID").getAsInt() == doctorId) {
                        JsonObject group = new JsonObject();
                        group.add("organName", day.get("oragnIDText"));
                        group.add("professionName", day.get("professionName"));
                        // the day's count: its slots that no appointment or clinic holds
                        JsonObject date = day.deepCopy();
                        date.addProperty("sourceNum", AppointServices.free(day));
                        JsonArray dates = new JsonArray();
                        dates.add(date);
                        group.add("dateSource", dates);
                        groups.add(group);
                    }
                }
                return groups;
            }
        });
        StandinServer.register("appoint.appointSourceService", "queryDoctorSource", new Handler() {
            @Override
            public Object handle(Call call) {
                String doctorId = arg(call, 0).getAsString();
                String workDate = arg(call, 2).getAsString();
                JsonArray list = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("cloudSources")) {
                    JsonObject day = e.getAsJsonObject();
                    if (day.get("doctorID").getAsString().equals(doctorId) && day.get("workDate").getAsString().equals(workDate)) {
                        // the day's free sources: those no waiting appointment or clinic holds, as the day's count
                        for (JsonElement s : day.getAsJsonArray("sources")) {
                            if (!AppointServices.booked(s.getAsJsonObject().get("appointSourceId").getAsInt())) {
                                list.add(s);
                            }
                        }
                    }
                }
                return list;
            }
        });
        StandinServer.register("mc.cloudClinicOrganQueryService", "getVirtualByOrganId", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("cloudVirtualDoctors", "organ", arg(call, 0).getAsInt());
            }
        });
        StandinServer.register("mc.cloudAppointApplyService", "addCloudClinicOrderPay", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                // the visiting side's record (the source booked), whose oppdoctor is the receiving side
                JsonArray posted = arg(call, 0).getAsJsonArray();
                JsonObject target = posted.get(0).getAsJsonObject();
                if (source(target) != null && AppointServices.booked(target.get("appointSourceId").getAsInt())) {
                    throw new RpcException(600, "号源已约满");
                }
                JsonArray list = StandinServer.data().getAsJsonArray("cloudClinics");
                int id = 501 + list.size();
                JsonObject r = target.deepCopy();
                r.addProperty("appointRecordId", id);
                r.addProperty("telClinicId", "tc" + id);
                r.addProperty("clinicStatus", 0);
                r.addProperty("receiveStatus", 0);
                r.add("oppdoctorText", doctor(r.get("oppdoctor").getAsInt()).get("name"));
                texts(r);
                list.add(r);
                return id;
            }
        });
        // Cancelling an order, and its summary.
        StandinServer.register("mc.cloudAppointSourceService", "cancelCloudAppointSource", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject r = record(arg(call, 2).getAsInt());
                if (r.get("clinicStatus").getAsInt() >= END) {
                    throw new RpcException(609, "该预约已结束，不能取消");
                }
                r.addProperty("clinicStatus", 9);
                r.addProperty("appointStatus", 2);
                r.addProperty("appointStatusText", APPOINT_STATUS_TEXTS[2]);
                r.add("cancelResean", arg(call, 1));
                // the slot is free again: a cancelled clinic holds none (AppointServices.booked)
                return null;
            }
        });
        StandinServer.register("eh.appointRecord", "addSummary", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject r = StandinServer.find("cloudClinics", "telClinicId", arg(call, 0).getAsString());
                if (r == null) {
                    throw new RpcException(609, "no such clinic");
                }
                r.add("summary", arg(call, 2));
                return "";
            }
        });
        // the provinces with their cities and districts (the invoice's address and the areas of organs)
        StandinServer.registerPublic("eh.unLoginSevice", "getProvinceCityList", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().getAsJsonArray("regions");
            }
        });
        // Invoices of remote clinics.
        // The doctor who requested remote clinics asks for the paper invoices of the finished ones:
        // (name, doctorId, start, limit) the receiving doctors of its finished requests
        StandinServer.register("mc.doctorInvoiceService", "getReceivingDoctorList", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray list = new JsonArray();
                for (JsonObject r : records()) {
                    if (r.get("clinicStatus").getAsInt() == END && is(r, "oppdoctor", arg(call, 1).getAsInt())) {
                        JsonObject d = withHaveAppoint(doctor(r.get("doctorId").getAsInt()));
                        if (!list.contains(d) && d.get("name").getAsString().contains(arg(call, 0).getAsString())) {
                            list.add(d);
                        }
                    }
                }
                return page(list, arg(call, 2).getAsInt(), arg(call, 3).getAsInt());
            }
        });
        // (name, receivingDoctorId, start, limit): the patients of those clinics with that doctor
        StandinServer.register("mc.doctorInvoiceService", "getPatientList", new Handler() {
            @Override
            public Object handle(Call call) {
                int me = call.doctor().get("doctorId").getAsInt();
                JsonArray list = new JsonArray();
                for (JsonObject r : records()) {
                    JsonObject p = StandinServer.find("patients", "mpiId", r.get("mpiid").getAsString());
                    if (r.get("clinicStatus").getAsInt() == END && is(r, "doctorId", arg(call, 1).getAsInt()) && is(r, "oppdoctor", me)
                            && !list.contains(p) && p.get("patientName").getAsString().contains(arg(call, 0).getAsString())) {
                        list.add(p);
                    }
                }
                return page(list, arg(call, 2).getAsInt(), arg(call, 3).getAsInt());
            }
        });
        // (receivingDoctorId, mpiId): the patient's finished clinics with that doctor not invoiced yet
        StandinServer.register("mc.doctorInvoiceService", "getReservationList", new Handler() {
            @Override
            public Object handle(Call call) {
                int me = call.doctor().get("doctorId").getAsInt();
                JsonArray list = new JsonArray();
                for (JsonObject r : records()) {
                    if (r.get("clinicStatus").getAsInt() == END && is(r, "doctorId", arg(call, 0).getAsInt()) && is(r, "oppdoctor", me)
                            && r.get("mpiid").getAsString().equals(arg(call, 1).getAsString()) && !r.has("invoiceId")) {
                        list.add(invoiceRecord(r));
                    }
                }
                return list;
            }
        });
        // (ids): whether none of the clinics has an invoice yet
        StandinServer.register("mc.doctorInvoiceService", "checkCloudAppointRecord", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                boolean open = true;
                for (JsonElement id : arg(call, 0).getAsJsonArray()) {
                    open &= !record(id.getAsInt()).has("invoiceId");
                }
                return open;
            }
        });
        StandinServer.register("mc.doctorInvoiceService", "submitDoctorInvoiceApply", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray invoices = StandinServer.data().getAsJsonArray("invoices");
                JsonObject invoice = arg(call, 0).getAsJsonObject().deepCopy();
                int id = invoices.size() + 1;
                double amount = 0;
                for (JsonElement e : arg(call, 2).getAsJsonArray()) {
                    if (record(e.getAsInt()).has("invoiceId")) {
                        throw new RpcException(609, "您选择的预约单中包含了开过发票的记录");
                    }
                }
                for (JsonElement e : arg(call, 2).getAsJsonArray()) {
                    JsonObject r = record(e.getAsInt());
                    r.addProperty("invoiceId", id);
                    amount += r.get("clinicPrice").getAsDouble();
                }
                invoice.addProperty("invoiceId", id);
                invoice.addProperty("doctorId", call.doctor().get("doctorId").getAsInt());
                invoice.addProperty("amount", amount);
                invoice.addProperty("status", 0);
                invoice.addProperty("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                invoice.add("records", arg(call, 2));
                invoices.add(invoice);
                return id;
            }
        });
        StandinServer.register("mc.doctorInvoiceService", "getInvoiceList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray list = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("invoices")) {
                    if (is(e.getAsJsonObject(), "doctorId", arg(call, 0).getAsInt())) {
                        list.add(e);
                    }
                }
                return page(list, arg(call, 1).getAsInt(), arg(call, 2).getAsInt());
            }
        });
        StandinServer.register("mc.doctorInvoiceService", "getInvoiceById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject invoice = StandinServer.find("invoices", "invoiceId", arg(call, 0).getAsInt());
                if (invoice == null) {
                    throw new RpcException(609, "no such invoice");
                }
                JsonObject body = new JsonObject();
                body.add("invoiceRecord", invoice);
                body.add("caRecordDTOList", invoiceRecords(invoice.getAsJsonArray("records")));
                return body;
            }
        });
        StandinServer.register("mc.doctorInvoiceService", "getDetailsByIds", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return invoiceRecords(arg(call, 0).getAsJsonArray());
            }
        });
    }

    private CloudClinicServices() {
    }

    private static JsonElement arg(Call call, int index) {
        return call.args.getAsJsonArray().get(index);
    }

    private static Iterable<JsonObject> records() {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : StandinServer.data().getAsJsonArray("cloudClinics")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject record(int id) throws RpcException {
        JsonObject r = StandinServer.find("cloudClinics", "appointRecordId", id);
        if (r == null) {
            r = StandinServer.find("appointRecords", "appointRecordId", id);
        }
        if (r == null) {
            throw new RpcException(609, "no such clinic: " + id);
        }
        return r;
    }

    private static boolean is(JsonObject o, String field, int value) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsInt() == value;
    }

    /** The doctor has no other open clinic starting at that time. */
    private static boolean free(int doctorId, String startTime, JsonObject except) {
        for (JsonObject r : records()) {
            if (r != except && is(r, "doctorId", doctorId) && r.get("clinicStatus").getAsInt() < END
                    && startTime.equals(r.get("startTime").getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** The clinic's receiving side, the organ's virtual doctor, goes to a real one, who received it or was arranged for it. */
    private static void receive(JsonObject r, int doctorId, String text) {
        r.addProperty("oppdoctor", doctorId);
        r.add("oppdoctorText", StandinServer.find("doctors", "doctorId", doctorId).get("name"));
        r.addProperty("receiveStatus", 1);
        r.addProperty("receiveStatusText", text);
    }

    /** A record's status text, by its appointStatus. */
    private static final String[] APPOINT_STATUS_TEXTS = {"预约成功", "已支付", "已取消", "已退款", "待支付"};

    /**
     * The texts the server keeps with a record: its status, its receiving status and, booked with an
     * organ's virtual doctor, that organ's and doctor's names.
     */
    private static void texts(JsonObject r) throws RpcException {
        r.addProperty("appointStatusText", APPOINT_STATUS_TEXTS[r.get("appointStatus").getAsInt()]);
        r.addProperty("receiveStatusText", new String[]{"待接收", "已接收", "已过期"}[r.get("receiveStatus").getAsInt()]);
        if (r.has("ifVirtual") && r.get("ifVirtual").getAsBoolean()) {
            r.add("virtualOrganText", StandinServer.find("organs", "organId", r.get("virtualOrgan").getAsInt()).get("name"));
            r.add("virtualDoctorText", doctor(r.get("virtualDoctor").getAsInt()).get("name"));
        }
    }

    /** A doctor, or the organ's virtual (shared) doctor of that id. */
    private static JsonObject doctor(int doctorId) throws RpcException {
        JsonObject d = StandinServer.find("doctors", "doctorId", doctorId);
        if (d == null) {
            d = StandinServer.find("cloudVirtualDoctors", "doctorId", doctorId);
        }
        if (d == null) {
            throw new RpcException(609, "no such doctor: " + doctorId);
        }
        return d;
    }

    /** The visiting doctor's cloud source a clinic was booked on, if any. */
    private static JsonObject source(JsonObject r) {
        for (JsonElement day : r.has("appointSourceId") ? StandinServer.data().getAsJsonArray("cloudSources") : new JsonArray()) {
            if (is(day.getAsJsonObject(), "doctorID", r.get("doctorId").getAsInt())) {
                for (JsonElement e : day.getAsJsonObject().getAsJsonArray("sources")) {
                    if (is(e.getAsJsonObject(), "appointSourceId", r.get("appointSourceId").getAsInt())) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject byTelClinicId(String telClinicId) throws RpcException {
        JsonObject r = StandinServer.find("cloudClinics", "telClinicId", telClinicId);
        if (r == null) {
            throw new RpcException(609, "no such clinic: " + telClinicId);
        }
        return r;
    }

    /** A to-do row: the record with its patient and both doctors. */
    private static JsonObject todo(JsonObject r) {
        JsonObject item = new JsonObject();
        item.add("record", r);
        item.add("patient", StandinServer.find("patients", "mpiId", r.get("mpiid").getAsString()));
        item.add("tarDoc", StandinServer.find("doctors", "doctorId", r.get("doctorId").getAsInt()));
        // the requesting doctor: the receiving side, or while the organ's centre holds it the one who booked it
        JsonObject requesting = StandinServer.find("doctors", "doctorId", r.get("oppdoctor").getAsInt());
        item.add("reqDoc", requesting != null ? requesting : StandinServer.find("doctors", "doctorId", r.get("appointUser").getAsInt()));
        return item;
    }

    /**
     * The receiving side's record of a clinic: the stand-in keeps the visiting side's record, as the
     * app posts it first (doctorId the visiting doctor, whose source was booked; oppdoctor the
     * receiving side, the doctor chosen or the organ's virtual doctor until one takes it or is
     * arranged, who lines the patient up); the other side swaps the two.
     */
    private static JsonObject mirror(JsonObject r) {
        JsonObject m = r.deepCopy();
        m.add("doctorId", r.get("oppdoctor"));
        m.add("oppdoctor", r.get("doctorId"));
        m.add("oppdoctorText", StandinServer.find("doctors", "doctorId", r.get("doctorId").getAsInt()).get("name"));
        m.add("oppdepartName", r.get("appointDepartName"));
        m.add("appointDepartName", r.get("oppdepartName"));
        return m;
    }

    /** A queue row: the clinic's patient lined up by its requesting doctor (reDoc) for its target doctor (tarDoc). */
    private static JsonObject queue(JsonObject q) throws RpcException {
        JsonObject r = record(q.get("appointRecordId").getAsInt());
        JsonObject row = q.deepCopy();
        row.add("telClinicId", r.get("telClinicId"));
        row.add("clinicStatus", r.get("clinicStatus"));
        row.add("patientName", r.get("patientName"));
        row.add("patientMobile", r.get("linkTel"));
        row.add("patient", StandinServer.find("patients", "mpiId", r.get("mpiid").getAsString()));
        row.add("reDoc", user(q.get("requestDoctor").getAsInt()));
        row.add("tarDoc", user(q.get("targetDoctor").getAsInt()));
        return row;
    }

    /** The doctor with its user's id (urt): the login's user id, which is the doctor id here. */
    private static JsonObject user(int doctorId) {
        JsonObject doctor = StandinServer.find("doctors", "doctorId", doctorId).deepCopy();
        doctor.addProperty("urt", doctorId);
        return doctor;
    }

    /** The doctor's received clinics: status 1 unfinished, 2 completed, 0 both (unfinished first). */
    private static JsonObject received(int doctorId, int status, int start, int limit) {
        JsonArray all = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject r : records()) {
                boolean done = r.get("clinicStatus").getAsInt() >= END;
                if (is(r, "doctorId", doctorId) && done == (pass == 1) && (status == 0 || status == pass + 1)) {
                    all.add(r);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("unfinished", new JsonArray());
        body.add("completed", new JsonArray());
        for (JsonElement e : page(all, start, limit)) {
            JsonObject item = new JsonObject();
            item.add("appointrecord", e);
            body.getAsJsonArray(e.getAsJsonObject().get("clinicStatus").getAsInt() >= END ? "completed" : "unfinished").add(item);
        }
        return body;
    }

    /** Doctors (no pharmacists, no teams) of the organ (0: all), whose name contains the text, other than the one excluded. */
    private static JsonArray doctors(int organ, String name, int except) {
        JsonArray list = new JsonArray();
        for (JsonElement e : StandinServer.data().getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            if ((organ == 0 || is(d, "organ", organ)) && !is(d, "doctorId", except) && is(d, "userType", 1)
                    && d.get("name").getAsString().contains(name)) {
                list.add(withHaveAppoint(d));
            }
        }
        return list;
    }

    /** A copy of the doctor with whether he has cloud sources (haveAppoint), as the server always says. */
    static JsonObject withHaveAppoint(JsonObject doctor) {
        JsonObject row = doctor.deepCopy();
        row.addProperty("haveAppoint", StandinServer.find("cloudSources", "doctorID", row.get("doctorId").getAsInt()) == null ? 0 : 1);
        return row;
    }

    private static JsonArray searches() {
        if (!StandinServer.data().has("cloudSearches")) {
            StandinServer.data().add("cloudSearches", new JsonArray());
        }
        return StandinServer.data().getAsJsonArray("cloudSearches");
    }

    private static JsonArray invoiceRecords(JsonArray ids) throws RpcException {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(invoiceRecord(record(id.getAsInt())));
        }
        return list;
    }

    /** An appointment as the invoice screens show it. */
    private static JsonObject invoiceRecord(JsonObject r) {
        JsonObject doctor = StandinServer.find("doctors", "doctorId", r.get("doctorId").getAsInt());
        JsonObject item = new JsonObject();
        item.add("id", r.get("appointRecordId"));
        item.add("appointDate", r.get("startTime"));
        item.add("doctorName", doctor.get("name"));
        item.add("proTitle", doctor.get("proTitleText"));
        item.add("appointDepartName", r.get("appointDepartName"));
        item.add("confirmClinicAddr", r.get("confirmClinicAddr"));
        item.add("clinicPrice", r.get("clinicPrice"));
        return item;
    }

    private static JsonArray page(JsonArray list, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < list.size() && page.size() < limit; i++) {
            page.add(list.get(i));
        }
        return page;
    }
}
