package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's transfer, appointment, check and lab calls: the seed's transfers
 * listed and shown for the doctor, applied for (with its pictures and the patient's filled forms chosen for it), accepted
 * with a time or as an in-patient admission, refused, cancelled, and the
 * accepted ones whose patients come today or tomorrow; the hospitals and their doctors to transfer
 * to and a hospital's details; the receiving doctor's workplace and its three clinic prices;
 * appointments added and listed; the doctor's check requests and lab records (requested,
 * detail, cancel) and check sources; the hospitals that take check and lab requests, their lab
 * classes and items (by class, or searched by name).
 * What the app writes stays in memory.
 */
final class TransferServices {

    static {
        // (doctorId, type, start, mpiId): the doctor's transfers of a list type, a page from start. Type 0
        // splits them into unfinished and completed; every other type answers them all in completed, as
        // the app clears its unfinished rows on a reload for type 0 alone. Types: 0 all, 1 the completed
        // ones (the all list's later pages), 2 not handled, 3 waiting for the visit, 4 ended; for the
        // transfers the doctor audits, 5 waiting for the audit, 6 audited, 7 audited and not yet handled
        // by the target doctor; 8 in-patient ones.
        StandinServer.register("ts.transferService", "findTransferList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int doctorId = args.get(0).getAsInt();
                int type = args.get(1).getAsInt();
                String mpiId = args.size() > 3 && !args.get(3).isJsonNull() ? args.get(3).getAsString() : "";
                JsonArray unfinished = new JsonArray();
                JsonArray completed = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("transfers")) {
                    JsonObject t = e.getAsJsonObject();
                    if (!mpiId.isEmpty() && !mpiId.equals(t.get("mpiId").getAsString()) || !listed(t, doctorId, type)) {
                        continue;
                    }
                    int status = t.get("transferStatus").getAsInt();
                    JsonObject item = new JsonObject();
                    JsonObject shown = t.deepCopy();
                    shown.addProperty("showStatusText", auditList(type) ? auditText(t) : statusText(status));
                    item.add("transfer", shown);
                    item.add("patient", StandinServer.find("patients", "mpiId", t.get("mpiId").getAsString()));
                    JsonObject target = StandinServer.find("doctors", "doctorId", t.get("targetDoctor").getAsInt());
                    item.addProperty("teams", target != null && target.has("teams") && target.get("teams").getAsBoolean());
                    item.addProperty("tagtext", "");
                    (status < 2 && type == 0 ? unfinished : completed).add(item);
                }
                int start = args.size() > 2 ? args.get(2).getAsInt() : 0;
                JsonObject body = new JsonObject();
                body.add("unfinished", page(unfinished, start, 15));
                body.add("completed", page(completed, Math.max(0, start - unfinished.size()), 15));
                return body;
            }
        });
        // (transferId, doctorId): the transfer with its patient and requesting doctor; an accepted one
        // carries its receiving doctor's name beside his id
        StandinServer.register("ts.transferService", "getTransferDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject t = transfer(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject body = new JsonObject();
                if (t.has("confirmDoctor") && !t.get("confirmDoctor").isJsonNull()) {
                    t = t.deepCopy();
                    t.add("confirmDoctorText", StandinServer.find("doctors", "doctorId", t.get("confirmDoctor").getAsInt()).get("name"));
                }
                body.add("transfer", t);
                body.add("patient", StandinServer.find("patients", "mpiId", t.get("mpiId").getAsString()));
                body.add("requestDoctor", StandinServer.find("doctors", "doctorId", t.get("requestDoctor").getAsInt()));
                body.add("appointRecords", new JsonArray());
                return body;
            }
        });
        StandinServer.register("ts.transferService", "refuseTransfer", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject t = pending(transfer(args.get(2).getAsInt()));
                if (auditing(t, call)) {
                    t.addProperty("auditStatus", 2);
                }
                t.addProperty("transferStatus", 8);
                t.addProperty("transferStatusText", "已拒绝");
                t.addProperty("refuseCause", args.get(1).getAsString());
                return true;
            }
        });
        StandinServer.register("ts.transferService", "cancelTransfer", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject model = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject t = pending(transfer(model.get("transferId").getAsInt()));
                t.addProperty("transferStatus", 9);
                t.addProperty("transferStatusText", "已取消");
                if (model.has("cancelCause")) {
                    t.add("cancelCause", model.get("cancelCause"));
                }
                return true;
            }
        });
        // (transfer, documents, forms): a transfer without a source (an added clinic or an in-patient one)
        StandinServer.register("ts.transferAddService", "createAddOrInhospTransferAppWithAssess", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                return apply(args.get(0).getAsJsonObject(), args.size() > 1 ? args.get(1) : null, null, args.size() > 2 ? args.get(2) : null);
            }
        });
        // (transfer, documents, appointments, forms): a transfer on the target doctor's source
        StandinServer.register("ts.transferService", "createTransferWithOtherDocs", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                return apply(args.get(0).getAsJsonObject(), args.size() > 1 ? args.get(1) : null, args.size() > 2 && args.get(2).isJsonArray() ? args.get(2).getAsJsonArray() : null,
                        args.size() > 3 ? args.get(3) : null);
            }
        });
        // (transferId, voiceType): the doctors to remind of a new transfer by a voice message: its target
        StandinServer.register("ts.transferVoiceReminderService", "findInfosForVoiceReminder", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject t = transfer(args.get(0).getAsInt());
                JsonArray targets = new JsonArray();
                JsonObject doctor = StandinServer.find("doctors", "doctorId", t.get("targetDoctor").getAsInt());
                if (doctor != null && doctor.has("loginId")) {
                    JsonObject target = new JsonObject();
                    target.add("loginId", doctor.get("loginId"));
                    target.add("urt", doctor.get("doctorId"));
                    targets.add(target);
                }
                JsonObject body = new JsonObject();
                body.add("transferId", t.get("transferId"));
                body.add("voiceType", args.get(1));
                body.add("targets", targets);
                return body;
            }
        });
        // (doctorId, triggerType): the doctor's follow-up plan set up for that kind of business, or a
        // closed one where the doctor has set none
        StandinServer.register("pm.followPlanTriggerService", "autoFollow", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("followTriggers")) {
                    JsonObject trigger = e.getAsJsonObject();
                    if (trigger.get("doctorId").getAsString().equals(args.get(0).getAsString())
                            && trigger.get("triggerType").getAsString().equals(args.get(1).getAsString())) {
                        return trigger;
                    }
                }
                JsonObject none = new JsonObject();
                none.addProperty("isOpen", false);
                none.addProperty("disPlay", false);
                none.addProperty("haveDefaultTrigger", false);
                none.add("triggerList", new JsonArray());
                return none;
            }
        });
        // the usual reasons for refusing a transfer, as an object of phrases
        StandinServer.register("ts.transferService", "getRefuseReasonDict", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().getAsJsonObject("transferRefuseReasons");
            }
        });
        // (doctorId): the patients bound to the doctor
        StandinServer.register("pm.relationDoctor", "findBondPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                return all("patients", "doctorId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        // the dictionary of patient (insurance) types
        StandinServer.registerRest("eh.mpi.dictionary.PatientType.dic", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject body = new JsonObject();
                body.add("items", StandinServer.data().getAsJsonArray("patientTypes"));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.add("body", body);
                return answer;
            }
        });
        // (organId): whether the organ's transfers carry assessment forms (its "transferOrderShow" setting)
        StandinServer.register("ts.transferService", "transferOrderShow", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject organ = StandinServer.data().getAsJsonObject("configurations").getAsJsonObject(call.args.getAsJsonArray().get(0).getAsString());
                return organ != null && organ.has("transferOrderShow") && organ.get("transferOrderShow").getAsBoolean();
            }
        });
        // (doctorId, organId): the doctors this doctor has sent transfers to, latest first
        StandinServer.register("ts.operationRecords", "findOperationDoctors", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonArray doctors = new JsonArray();
                JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
                for (int i = transfers.size() - 1; i >= 0; i--) {
                    JsonObject t = transfers.get(i).getAsJsonObject();
                    JsonObject target = StandinServer.find("doctors", "doctorId", t.get("targetDoctor").getAsInt());
                    if (t.get("requestDoctor").getAsInt() == doctorId && target != null && !doctors.contains(target)) {
                        doctors.add(target);
                    }
                }
                return doctors;
            }
        });
        // (organId, areaCode, ...): the organs that take transfers in the area (code prefix; empty: all)
        StandinServer.register("basic.organService", "findUnitOrgansWithMode", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonElement code = call.args.getAsJsonArray().get(1);
                JsonArray organs = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("organs")) {
                    JsonObject organ = e.getAsJsonObject();
                    if (code.isJsonNull() || organ.get("addrArea").getAsString().startsWith(code.getAsString())) {
                        organs.add(organ);
                    }
                }
                return organs;
            }
        });
        // (organId): the organ, for the hospital header of the check items and the hospital's page
        StandinServer.register("basic.organService", "getByOrganId", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("organs", "organId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        // (transferCenter, organId, deptId, name, start, limit): the organ's doctors that take transfers,
        // in the department (0: all) and with the name part, other than the asking doctor; each carries
        // its organ's transferCenter (2: the organ takes no transfer to a named doctor)
        StandinServer.register("basic.doctorService", "findTransferDoctors", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject organ = StandinServer.find("organs", "organId", args.get(1).getAsInt());
                int dept = args.get(2).isJsonNull() ? 0 : args.get(2).getAsInt();
                String name = args.get(3).isJsonNull() ? "" : args.get(3).getAsString();
                JsonArray doctors = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("doctors")) {
                    JsonObject doctor = e.getAsJsonObject();
                    if (organ != null && doctor.has("department") && doctor.get("organ").getAsInt() == organ.get("organId").getAsInt()
                            && (dept == 0 || doctor.get("department").getAsInt() == dept) && doctor.get("name").getAsString().contains(name)
                            && !doctor.get("doctorId").equals(call.doctor().get("doctorId"))) {
                        JsonObject row = doctor.deepCopy();
                        row.add("transferCenter", organ.get("transferCenter"));
                        if (!row.has("departmentText")) {
                            row.add("departmentText", StandinServer.find("departments", "deptId", row.get("department").getAsInt()).get("name"));
                        }
                        doctors.add(row);
                    }
                }
                return page(doctors, args.get(4).getAsInt(), args.get(5).getAsInt());
            }
        });
        // (mpiId): the patient with what the lists leave out (mobile, ID numbers), for the confirm
        // screen that 接收's patient row opens
        StandinServer.register("basic.patientService", "getSensitiveByMpiId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject patient = StandinServer.find("patients", "mpiId", call.args.getAsJsonArray().get(0).getAsString());
                if (patient == null) {
                    throw new RpcException(609, "患者不存在");
                }
                return patient;
            }
        });
        StandinServer.register("ts.transferReviewService", "canReceiveTransfer", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject t = transfer(call.args.getAsJsonArray().get(0).getAsInt());
                if (t.has("auditDoctor") && t.get("auditDoctor").getAsInt() == call.doctor().get("doctorId").getAsInt()) {
                    return auditing(t, call);
                }
                boolean audited = !t.has("auditStatus") || t.get("auditStatus").getAsInt() == 1;
                return t.get("transferStatus").getAsInt() == 0 && audited;
            }
        });
        StandinServer.register("appoint.requestAppointRecordService", "addAppointRecord", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray records = StandinServer.data().getAsJsonArray("appointRecords");
                JsonObject record = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (!record.has("mpiid") || StandinServer.find("patients", "mpiId", record.get("mpiid").getAsString()) == null) {
                    throw new RpcException(609, "患者不存在");
                }
                if (record.has("appointSourceId") && AppointServices.booked(record.get("appointSourceId").getAsInt())) {
                    throw new RpcException(600, "号源已约满");
                }
                record.addProperty("appointRecordId", records.size() + 1);
                record.addProperty("appointStatus", 0);
                record.addProperty("appointStatusText", "预约成功");
                record.addProperty("appointDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                records.add(record);
                return record.get("appointRecordId");
            }
        });
        StandinServer.register("appoint.queryAppointRecordForDocService", "queryNewAppointRecordListWithMpiId", appointments("doctorId"));
        StandinServer.register("appoint.queryAppointRecordForDocService", "queryRequestAppointListWithMpiId", appointments("appointUser"));
        StandinServer.register("ecdr.checkRequest", "findCheckListV2", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int flag = args.get(1).getAsInt();
                JsonArray items = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("checkRequests")) {
                    JsonObject check = e.getAsJsonObject();
                    // tabs: all, waiting for the check (12), waiting for the report (4), report out (0), ended (9)
                    int status = check.get("status").getAsInt();
                    if (check.get("requestDoctorId").getAsString().equals(args.get(0).getAsString())
                            && (flag == 0 || status == new int[]{0, 12, 4, 0, 9}[flag])) {
                        JsonObject item = new JsonObject();
                        item.add("checkRequest", check);
                        JsonObject organItem = new JsonObject();
                        organItem.add("checkAddr", check.get("checkAddr"));
                        item.add("organCheckItem", organItem);
                        item.add("patient", StandinServer.find("patients", "mpiId", check.get("mpiid").getAsString()));
                        items.add(item);
                    }
                }
                return page(items, args.get(2).getAsInt(), args.get(3).getAsInt());
            }
        });
        StandinServer.register("appoint.appointSourceService", "cancelAppointSource", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = StandinServer.find("appointRecords", "appointRecordId", args.get(2).getAsInt());
                if (record == null || record.get("appointStatus").getAsInt() != 0) {
                    throw new RpcException(609, "该预约已取消或不存在");
                }
                record.addProperty("appointStatus", 2);
                record.addProperty("appointStatusText", "已取消");
                record.add("cancelResean", args.get(1));
                return true;
            }
        });
        StandinServer.register("ecdr.checkRequest", "requestCheck", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray checks = StandinServer.data().getAsJsonArray("checkRequests");
                JsonObject check = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (!check.has("mpiid") || StandinServer.find("patients", "mpiId", check.get("mpiid").getAsString()) == null) {
                    throw new RpcException(609, "患者不存在");
                }
                check.addProperty("checkRequestId", checks.size() + 1);
                check.addProperty("status", 11);
                check.addProperty("statusName", "待预约");
                JsonObject organ = check.has("organId") ? StandinServer.find("organs", "organId", check.get("organId").getAsInt()) : null;
                if (organ != null) {
                    check.add("organIdText", organ.get("name"));
                }
                if (check.has("chkSourceId") && check.get("chkSourceId").getAsInt() > 0) {
                    record("checkSources", "chkSourceId", check.get("chkSourceId").getAsInt()).add("checkRequestId", check.get("checkRequestId"));
                }
                checks.add(check);
                return check.get("checkRequestId");
            }
        });
        StandinServer.register("ecdr.checkService", "findOrganCheckClass", new Handler() {
            @Override
            public Object handle(Call call) {
                return all("checkClasses", "organId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("ecdr.checkService", "findBodyOrCheckItemByCheckClass", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject body = new JsonObject();
                body.add("OrganItemBodys", new JsonArray());
                body.add("OrganCheckItems", all("checkItems", "checkClassId", call.args.getAsJsonArray().get(0).getAsInt()));
                return body;
            }
        });
        Handler organs = new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().getAsJsonArray("organs");
            }
        };
        StandinServer.register("ecdr.checkSource", "findOrgansCanAccredit", organs);
        StandinServer.register("ecdr.labRecordService", "findOrgansCanAccreditForLab", organs);
        StandinServer.register("ecdr.labClassService", "findLabClassListByOrganId", new Handler() {
            @Override
            public Object handle(Call call) {
                return all("labClasses", "organId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("ecdr.labItemService", "findByOrganIdLabClassId", new Handler() {
            @Override
            public Object handle(Call call) {
                return all("labItems", "labClassId", call.args.getAsJsonArray().get(1).getAsInt());
            }
        });
        // (organId, words): the organ's lab items whose name holds the words or whose pinyin code
        // starts with them, each with its class's name
        StandinServer.register("ecdr.labItemService", "findByLabItemNameOrPyCode", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String words = args.get(1).getAsString().trim();
                JsonArray found = new JsonArray();
                for (JsonElement e : all("labItems", "organId", args.get(0).getAsInt())) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    JsonElement py = item.get("pyCode");
                    if (item.get("labItemName").getAsString().contains(words)
                            || py != null && py.getAsString().startsWith(words.toUpperCase(java.util.Locale.ROOT))) {
                        item.add("labClassName", StandinServer.find("labClasses", "labClassId", item.get("labClassId").getAsInt()).get("labClassName"));
                        found.add(item);
                    }
                }
                return found;
            }
        });
        StandinServer.register("basic.employmentService", "getUnEmptyEmployment", new Handler() {
            @Override
            public Object handle(Call call) {
                String doctorId = call.args.getAsJsonArray().get(0).getAsString();
                for (JsonElement e : StandinServer.data().getAsJsonArray("employments")) {
                    JsonObject employment = e.getAsJsonObject();
                    if (employment.get("doctorId").getAsString().equals(doctorId) && employment.getAsJsonArray("addressList").size() > 0) {
                        return employment;
                    }
                }
                return null;
            }
        });
        // (employmentId): the employment with its three clinic prices, for the accept form's 诊疗费
        StandinServer.register("basic.employmentService", "getById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return record("employments", "employmentId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("ts.transferAddService", "canChooseThisTimeAdd", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("transfers")) {
                    JsonObject t = e.getAsJsonObject();
                    if (args.get(2).equals(t.get("confirmClinicTime")) && args.get(0).equals(t.get("confirmDoctor"))) {
                        throw new RpcException(608, "该医生此时间已有转诊患者就诊");
                    }
                }
                return true;
            }
        });
        // the target doctor accepts a pending transfer: the confirmation's fields are kept
        StandinServer.register("ts.transferService", "requestTransfer", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject confirm = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject t = pending(transfer(confirm.get("transferId").getAsInt()));
                if (auditing(t, call)) {
                    // the audit passes the transfer on to its target doctor, who accepts it later
                    t.addProperty("auditStatus", 1);
                    return true;
                }
                for (java.util.Map.Entry<String, JsonElement> field : confirm.entrySet()) {
                    if (!field.getValue().isJsonNull()) {
                        t.add(field.getKey(), field.getValue());
                    }
                }
                t.addProperty("transferStatusText", "已接收");
                return true;
            }
        });
        // the accepted transfers whose patients come to the doctor today (day 0) or tomorrow (1)
        StandinServer.register("appoint.queryAppointRecordForDocService", "findPatientsByDay", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.add(java.util.Calendar.DATE, args.get(1).getAsInt());
                String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                JsonArray patients = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("transfers")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("transferStatus").getAsInt() == 1 && args.get(0).equals(t.get("confirmDoctor"))
                            && t.get("confirmClinicTime").getAsString().startsWith(date)) {
                        JsonObject item = new JsonObject();
                        item.add("transfer", t);
                        item.add("patient", withAge(StandinServer.find("patients", "mpiId", t.get("mpiId").getAsString())));
                        patients.add(item);
                    }
                }
                JsonObject body = new JsonObject();
                body.addProperty("num", patients.size());
                body.add("patientList", page(patients, args.get(2).getAsInt(), 10));
                return body;
            }
        });
        StandinServer.register("ecdr.checkRequest", "getDetailByCheckRequestId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject check = record("checkRequests", "checkRequestId", call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject body = new JsonObject();
                body.add("checkRequest", check);
                body.add("organCheckItem", StandinServer.find("checkItems", "organItemId", check.get("organItemId").getAsInt()));
                body.add("patient", StandinServer.find("patients", "mpiId", check.get("mpiid").getAsString()));
                return body;
            }
        });
        StandinServer.register("ecdr.checkRequest", "cancelCheck", cancel("checkRequests", "checkRequestId"));
        StandinServer.register("ecdr.labRecordService", "cancelLabRecord", cancel("labRecords", "labRecordId"));
        StandinServer.register("ecdr.labRecordService", "findLabRecordListByDoctorIdAndStatus", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int flag = args.get(1).getAsInt();
                JsonArray items = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("labRecords")) {
                    JsonObject lab = e.getAsJsonObject();
                    // tabs as for checks; a test waits with status 2
                    int status = lab.get("status").getAsInt();
                    if (lab.get("requestDoctorId").getAsString().equals(args.get(0).getAsString())
                            && (flag == 0 || status == new int[]{0, 2, 4, 0, 9}[flag])) {
                        items.add(labItem(lab));
                    }
                }
                return page(items, args.get(2).getAsInt(), args.get(3).getAsInt());
            }
        });
        StandinServer.register("ecdr.labRecordService", "submitLabRecord", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray labs = StandinServer.data().getAsJsonArray("labRecords");
                JsonObject lab = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (!lab.has("mpiId") || StandinServer.find("patients", "mpiId", lab.get("mpiId").getAsString()) == null) {
                    throw new RpcException(609, "患者不存在");
                }
                lab.addProperty("labRecordId", labs.size() + 1);
                lab.addProperty("status", 11);
                lab.addProperty("statusName", "待预约");
                // the item's name and address as the organ keeps them
                JsonObject item = lab.has("labItemId") ? StandinServer.find("labItems", "labItemId", lab.get("labItemId").getAsInt()) : null;
                if (item != null) {
                    lab.add("labItemName", item.get("labItemName"));
                    lab.add("labAddress", item.get("labAddress"));
                }
                labs.add(lab);
                return lab.get("labRecordId");
            }
        });
        StandinServer.register("ecdr.labRecordService", "getLabRecordDetailByLabrecordId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return labItem(record("labRecords", "labRecordId", call.args.getAsJsonArray().get(0).getAsInt()));
            }
        });
        // the days and shifts with free sources of the organ's checks of a type, from the date on
        StandinServer.register("ecdr.checkService", "findSourceList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                java.util.Map<String, JsonObject> days = new java.util.TreeMap<>();
                for (JsonElement e : StandinServer.data().getAsJsonArray("checkSources")) {
                    JsonObject source = e.getAsJsonObject();
                    String workDate = source.get("workDate").getAsString();
                    if (source.get("organId").equals(args.get(0)) && source.get("checkType").equals(args.get(2))
                            && workDate.compareTo(args.get(1).getAsString()) >= 0) {
                        String key = workDate + source.get("workType");
                        if (!days.containsKey(key)) {
                            JsonObject day = new JsonObject();
                            day.addProperty("workDate", workDate);
                            day.add("workType", source.get("workType"));
                            day.addProperty("totalNum", 0);
                            day.addProperty("restNum", 0);
                            days.put(key, day);
                        }
                        JsonObject day = days.get(key);
                        day.addProperty("totalNum", day.get("totalNum").getAsInt() + 1);
                        day.addProperty("restNum", day.get("restNum").getAsInt() + (source.has("checkRequestId") ? 0 : 1));
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject day : days.values()) {
                    list.add(day);
                }
                JsonObject body = new JsonObject();
                body.add("sourceList", list);
                return body;
            }
        });
        // the free sources of a check item on one day and shift
        StandinServer.register("ecdr.checkSource", "findRealTimeSource", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray list = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("checkSources")) {
                    JsonObject source = e.getAsJsonObject();
                    if (source.get("organItemId").equals(args.get(0)) && source.get("workType").equals(args.get(3))
                            && source.get("workDate").equals(args.get(4)) && !source.has("checkRequestId")) {
                        list.add(source);
                    }
                }
                return list;
            }
        });
        StandinServer.register("ecdr.checkSource", "lockCheckSource", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject source = record("checkSources", "chkSourceId", call.args.getAsJsonArray().get(0).getAsInt());
                if (source.has("checkRequestId")) {
                    throw new RpcException(609, "该号源已被预约");
                }
                return source.get("chkSourceId").getAsString();
            }
        });
        // (transfer, admission): the target doctor accepts a pending transfer as an in-patient one: the
        // confirmation's fields are kept on the transfer, whose type becomes the accepted one, and the
        // admission (area, date, prepayment, checks) is kept with its transfer's id
        StandinServer.register("ts.transferService", "confirmInhospTransfer", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject confirm = args.get(0).getAsJsonObject();
                JsonObject t = pending(transfer(confirm.get("transferId").getAsInt()));
                for (java.util.Map.Entry<String, JsonElement> field : confirm.entrySet()) {
                    if (!field.getValue().isJsonNull()) {
                        t.add(field.getKey(), field.getValue());
                    }
                }
                t.addProperty("transferResult", 1);
                t.add("transferType", confirm.get("transferResultType"));
                t.addProperty("transferStatusText", "已接收");
                JsonObject admission = args.get(1).getAsJsonObject().deepCopy();
                admission.add("transferId", confirm.get("transferId"));
                PatientServices.kept("appointInhosps").add(admission);
                return true;
            }
        });
        // (organId): how many days after today an admission may be set at the earliest (the organ's
        // "applyReferralDateNum" setting; none: 0)
        StandinServer.register("ts.transferService", "getApplyReferralDateNum", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject organ = StandinServer.data().getAsJsonObject("configurations").getAsJsonObject(call.args.getAsJsonArray().get(0).getAsString());
                return organ != null && organ.has("applyReferralDateNum") ? organ.get("applyReferralDateNum").getAsInt() : 0;
            }
        });
        // (doctorId, mpiId, custom, start, limit): the forms the patient filled for the doctor, a page of
        // them, to send with a transfer; the patient filled them (fillType 1) unless the record says otherwise
        StandinServer.register("pm.healthAssessService", "findHistoryListWithCustom", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray filled = new JsonArray();
                for (JsonElement e : PatientServices.kept("assessHistories")) {
                    JsonObject form = e.getAsJsonObject();
                    if (form.get("userId").getAsString().equals(args.get(1).getAsString()) && form.get("docId").getAsString().equals(args.get(0).getAsString())) {
                        JsonObject row = form.deepCopy();
                        if (!row.has("fillType")) {
                            row.addProperty("fillType", "1");
                        }
                        filled.add(row);
                    }
                }
                return page(filled, args.get(3).getAsInt(), args.get(4).getAsInt());
            }
        });
    }

    /** Cancels a check or lab record still waiting for its date (status 2, 11 or 12), with the reason. */
    private static Handler cancel(final String table, final String idField) {
        return new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject record = record(table, idField, args.get(0).getAsInt());
                int status = record.get("status").getAsInt();
                if (status != 2 && status != 11 && status != 12) {
                    throw new RpcException(609, "该申请单当前状态不能取消");
                }
                record.addProperty("status", 9);
                record.addProperty("statusName", "已取消");
                record.add("cancelResean", args.get(1));
                return true;
            }
        };
    }

    /**
     * A transfer the requesting doctor sends: kept pending with its doctors' names, its documents
     * (the uploaded pictures, as "otherDocs"), and with the time of the source booked for it, if any;
     * its id comes back.
     */
    private static Object apply(JsonObject t, JsonElement documents, JsonArray appointments, JsonElement forms) throws RpcException {
        if (!t.has("mpiId") || StandinServer.find("patients", "mpiId", t.get("mpiId").getAsString()) == null) {
            throw new RpcException(609, "患者不存在");
        }
        if (!t.has("targetDoctor") || t.get("targetDoctor").isJsonNull() || StandinServer.find("doctors", "doctorId", t.get("targetDoctor").getAsInt()) == null) {
            throw new RpcException(609, "医生信息不能为空");
        }
        JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
        t.addProperty("transferId", transfers.size() + 1);
        t.addProperty("transferStatus", 0);
        t.addProperty("transferStatusText", "待接收");
        t.addProperty("requestTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        for (String side : new String[]{"request", "target"}) {
            JsonObject doctor = StandinServer.find("doctors", "doctorId", t.get(side + "Doctor").getAsInt());
            t.add(side + "DoctorText", doctor.get("name"));
            t.add(side + "Organ", doctor.get("organ"));
            t.add(side + "OrganText", doctor.get("organText"));
            t.add(side + "DepartText", doctor.get("professionText"));
        }
        if (documents != null && documents.isJsonArray()) {
            t.add("otherDocs", documents);
        }
        if (appointments != null && appointments.size() > 0) {
            t.add("requestClinicTime", appointments.get(0).getAsJsonObject().get("startTime"));
        }
        transfers.add(t);
        for (JsonElement form : forms != null && forms.isJsonArray() ? forms.getAsJsonArray() : new JsonArray()) {
            JsonObject sent = form.getAsJsonObject().deepCopy();
            sent.add("transferId", t.get("transferId"));
            PatientServices.kept("transferAssess").add(sent);
        }
        return t.get("transferId");
    }

    /** The caller is the doctor who audits the transfer, and it still waits for that audit. */
    private static boolean auditing(JsonObject t, Call call) {
        return t.has("auditDoctor") && t.get("auditDoctor").getAsInt() == call.doctor().get("doctorId").getAsInt()
                && t.get("auditStatus").getAsInt() == 0;
    }

    /** The list types 5 to 7 are the transfers the doctor audits. */
    private static boolean auditList(int type) {
        return type >= 5 && type < 8;
    }

    /** Whether the transfer is in the doctor's list of the type (see findTransferList). */
    private static boolean listed(JsonObject t, int doctorId, int type) {
        int status = t.get("transferStatus").getAsInt();
        if (auditList(type)) {
            if (!t.has("auditDoctor") || t.get("auditDoctor").getAsInt() != doctorId) {
                return false;
            }
            int audit = t.get("auditStatus").getAsInt();
            return type == 5 ? audit == 0 && status == 0 : audit != 0 && (type == 6 || status == 0);
        }
        if (t.get("requestDoctor").getAsInt() != doctorId && t.get("targetDoctor").getAsInt() != doctorId) {
            return false;
        }
        switch (type) {
            case 1:
            case 4:
                return status >= 2;
            case 2:
                return status == 0;
            case 3:
                return status == 1;
            case 8:
                return t.get("transferType").getAsInt() == 2;
            default:
                return true;
        }
    }

    private static String statusText(int status) {
        switch (status) {
            case 0:
                return "待处理";
            case 1:
                return "待就诊";
            case 8:
                return "已拒绝";
            case 9:
                return "已取消";
            default:
                return "已结束";
        }
    }

    private static String auditText(JsonObject t) {
        int audit = t.get("auditStatus").getAsInt();
        return audit == 0 ? "待审核" : audit == 1 ? "审核通过" : "审核不通过";
    }

    /** A lab record as the lists and its detail read it; the chat session it was requested from stays here. */
    private static JsonObject labItem(JsonObject lab) {
        JsonObject item = new JsonObject();
        JsonObject info = lab.deepCopy();
        info.remove("sessionInfo");
        item.add("labRecordInfo", info);
        item.add("patient", StandinServer.find("patients", "mpiId", lab.get("mpiId").getAsString()));
        return item;
    }

    private static JsonObject record(String table, String idField, int id) throws RpcException {
        JsonObject record = StandinServer.find(table, idField, id);
        if (record == null) {
            throw new RpcException(404, "记录不存在");
        }
        return record;
    }

    private TransferServices() {
    }

    /** A doctor's appointment records (by the given field: the booked or the booking doctor), split by status. */
    private static Handler appointments(final String doctorField) {
        return new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int flag = args.get(1).getAsInt();
                String mpiId = args.size() > 5 && !args.get(5).isJsonNull() ? args.get(5).getAsString() : "";
                JsonArray unfinished = new JsonArray();
                JsonArray completed = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("appointRecords")) {
                    JsonObject record = e.getAsJsonObject();
                    boolean done = record.has("appointStatus") && record.get("appointStatus").getAsInt() != 0;
                    if (!record.has(doctorField) || !record.get(doctorField).getAsString().equals(args.get(0).getAsString())
                            || !mpiId.isEmpty() && !mpiId.equals(record.get("mpiid").getAsString()) || flag == 1 && done || flag == 2 && !done) {
                        continue;
                    }
                    JsonObject bean = new JsonObject();
                    bean.add("appointRecord", record);
                    bean.add("patient", StandinServer.find("patients", "mpiId", record.get("mpiid").getAsString()));
                    (done ? completed : unfinished).add(bean);
                }
                int start = args.get(3).getAsInt();
                int limit = args.get(4).getAsInt();
                JsonObject body = new JsonObject();
                body.add("unfinished", page(unfinished, start, limit));
                body.add("completed", page(completed, Math.max(0, start - unfinished.size()), limit));
                return body;
            }
        };
    }

    /** The seed's rows of the given table whose field holds the value. */
    private static JsonArray all(String table, String field, int value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : StandinServer.data().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) {
                rows.add(e);
            }
        }
        return rows;
    }

    private static JsonArray page(JsonArray all, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    static JsonObject transfer(int transferId) throws RpcException {
        JsonObject t = StandinServer.find("transfers", "transferId", transferId);
        if (t == null) {
            throw new RpcException(404, "转诊单不存在");
        }
        return t;
    }

    private static JsonObject pending(JsonObject t) throws RpcException {
        if (t.get("transferStatus").getAsInt() != 0) {
            throw new RpcException(609, "该转诊单已处理");
        }
        return t;
    }

    /** A copy of the patient with his age in years, from the birthday, as the arriving-patients rows read it. */
    static JsonObject withAge(JsonObject patient) {
        if (patient == null || !patient.has("birthday")) {
            return patient;
        }
        JsonObject copy = patient.deepCopy();
        java.time.LocalDate birthday = java.time.LocalDate.parse(patient.get("birthday").getAsString().substring(0, 10));
        copy.addProperty("age", java.time.Period.between(birthday, java.time.LocalDate.now()).getYears());
        return copy;
    }
}
