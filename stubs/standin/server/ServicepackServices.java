/*
 * Registers, when the class loads, handlers keyed by service and method name. Each handler reads
 * positional arguments from the call's JSON array and looks up records in named lists through
 * StandinServer.find and SettingsServices.list. Order and patient answers are deep copies with
 * patient texts added, while accepting or refusing write-offs, starting or ending nursings and
 * saving forms change the stored objects in place. A missing record raises RpcException 404
 * through found, and a write-off already handled or a nursing already ended raises 609.
 * sendServicePackMsg also records each pack and saves it as a group chat message through the
 * Hyphenate client.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's service-pack calls: the doctor's packs, the orders of them, the
 * patients' write-off (service use) requests and their audit, and joining the follow-up chat
 * with a patient.
 */
final class ServicepackServices {

    static {
        StandinServer.register("vad.servicePackDoctorService", "findDoctorServicePacks", new Handler() {
            @Override
            public Object handle(Call call) {
                return byDoctor("servicepacks", call, -1);
            }
        });
        StandinServer.register("vad.servicePackDoctorService", "findInSalePackList", new Handler() {
            @Override
            public Object handle(Call call) {
                return byDoctor("servicepacks", call, 1);
            }
        });
        StandinServer.register("vad.servicePackDoctorService", "doctorServicePackDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return found(StandinServer.find("servicepacks", "servicepackId", call.args.getAsJsonArray().get(0).getAsString()));
            }
        });
        StandinServer.register("vad.servicePackOrderService", "doctorPackOrderList", new Handler() {
            @Override
            public Object handle(Call call) {
                return withPatients(byDoctor("packOrders", call, -1), "patientDTO");
            }
        });
        StandinServer.register("vad.servicePackOrderService", "packOrderListDoctor", new Handler() {
            @Override
            public Object handle(Call call) {
                return withPatients(byDoctor("packOrders", call, -1), "patientDTO");
            }
        });
        StandinServer.register("vad.servicePackOrderService", "docOrderDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject order = found(StandinServer.find("packOrders", "orderId", call.args.getAsJsonArray().get(0).getAsString())).deepCopy();
                JsonObject pack = StandinServer.find("servicepacks", "servicepackId", order.get("servicepackId").getAsString());
                // the patient's contents: each service's count and what is left of it (none used here)
                JsonArray contents = new JsonArray();
                for (JsonElement e : pack.getAsJsonArray("serviceContentDoctorDTOs")) {
                    JsonObject content = e.getAsJsonObject().deepCopy();
                    content.add("serviceNum", content.get("serviceNumber"));
                    content.add("servicerisidueNum", content.get("serviceNumber"));
                    content.add("orderId", order.get("orderId"));
                    contents.add(content);
                }
                order.add("serviceContentPatientDTOs", contents);
                order.add("patientDTO", patient(order.get("patientId").getAsString()));
                return order;
            }
        });
        StandinServer.register("vad.doctorWriteOffService", "canShowWriteOffListDoctor", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("writeOffLists", "servicepackDoctorId", call.args.getAsJsonArray().get(0).getAsInt()) != null;
            }
        });
        // Args: doctorId, start, limit, status (0 all: pending first, then handled to fill the
        // page; 2 pending; 1 and 3 handled). Answers {unfinished, finished}.
        StandinServer.register("vad.doctorWriteOffService", "findServiceWriteOffListsByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int start = args.get(1).getAsInt();
                int limit = args.get(2).getAsInt();
                int status = args.get(3).getAsInt();
                JsonArray pending = new JsonArray();
                JsonArray handled = new JsonArray();
                for (JsonElement e : SettingsServices.list("writeOffLists")) {
                    JsonObject w = e.getAsJsonObject();
                    if (w.get("servicepackDoctorId").getAsInt() == args.get(0).getAsInt()) {
                        (w.get("writeOffListStatus").getAsInt() == 0 ? pending : handled).add(audit(w));
                    }
                }
                JsonArray unfinished = status == 0 || status == 2 ? slice(pending, start, limit) : new JsonArray();
                JsonArray finished = status == 0 ? slice(handled, 0, limit - unfinished.size())
                        : status == 2 ? new JsonArray() : slice(handled, start, limit);
                JsonObject lists = new JsonObject();
                lists.add("unfinished", unfinished);
                lists.add("finished", finished);
                return lists;
            }
        });
        StandinServer.register("vad.doctorWriteOffService", "getWriteOffListByWriteOffListId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject audit = audit(found(StandinServer.find("writeOffLists", "writeOffListId", call.args.getAsJsonArray().get(0).getAsString())));
                audit.add("doctor", call.doctor());
                return audit;
            }
        });
        StandinServer.register("vad.doctorWriteOffService", "acceptWriteOffList", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject w = pending(posted.get("writeOffListId").getAsString());
                for (String field : new String[]{"appointmentTime", "appointmentDoctor", "appointmentDoctorText", "appointmentAddress", "appointmentOrgan", "appointmentDepartId", "cause"}) {
                    if (posted.has(field)) {
                        w.add(field, posted.get(field));
                    }
                }
                w.addProperty("writeOffListStatus", 1);
                w.addProperty("writeOffListStatusText", "已受理");
                return true;
            }
        });
        StandinServer.register("vad.doctorWriteOffService", "refuseWriteOffList", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject w = pending(args.get(2).getAsString());
                w.add("cause", args.get(1));
                w.addProperty("writeOffListStatus", 2);
                w.addProperty("writeOffListStatusText", "已拒绝");
                return true;
            }
        });
        // Home nursing of a pack order's content. Args: orderId, contentId, the content's count
        // (-1 unlimited), start, limit. haveCount: another nursing may still be started.
        StandinServer.register("pm.followNursingService", "nursingDTOListAndCanStart", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray nursings = new JsonArray();
                for (JsonElement e : SettingsServices.list("nursings")) {
                    JsonObject n = e.getAsJsonObject();
                    if (n.get("spOrderId").getAsString().equals(args.get(0).getAsString()) && n.get("contentId").getAsInt() == args.get(1).getAsInt()) {
                        nursings.add(n);
                    }
                }
                int count = args.get(2).getAsInt();
                JsonObject list = new JsonObject();
                list.add("nursingDTOS", nursings);
                list.addProperty("haveCount", count < 0 || nursings.size() < count);
                return list;
            }
        });
        StandinServer.register("pm.followNursingService", "addAndStartNursing", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject nurse = call.args.getAsJsonArray().get(0).getAsJsonObject();
                found(StandinServer.find("packOrders", "orderId", nurse.get("spOrderId").getAsString()));
                nurse.addProperty("nursingId", "n" + (SettingsServices.list("nursings").size() + 1));
                nurse.addProperty("status", 1);
                nurse.addProperty("statusText", "护理中");
                nurse.addProperty("startTime", System.currentTimeMillis());
                nurse.addProperty("createTime", System.currentTimeMillis());
                SettingsServices.list("nursings").add(nurse);
                return nurse;
            }
        });
        // Args: nursingId, contentId, doctorId, organ, department.
        StandinServer.register("pm.followNursingService", "endNursing", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject nurse = found(StandinServer.find("nursings", "nursingId", call.args.getAsJsonArray().get(0).getAsString()));
                if (nurse.get("status").getAsInt() != 1) {
                    throw new RpcException(609, "该护理已结束");
                }
                nurse.addProperty("status", 2);
                nurse.addProperty("statusText", "已结束");
                nurse.addProperty("endTime", System.currentTimeMillis());
                return true;
            }
        });
        // The nursing's forms (args: nursingId, forms) and its summary (args: nursingId, form address).
        StandinServer.register("pm.followNursingService", "addOrUpdateNursingData", nursingField(0, 1, "nursingDataList"));
        StandinServer.register("pm.followNursingService", "addOrUpdateSuppData", nursingField(0, 1, "suppDataList"));
        StandinServer.register("pm.followNursingService", "addSummary", nursingField(0, 1, "summary"));
        // Whether the doctor has packs on sale to offer in chats.
        StandinServer.register("vad.servicePackDoctorService", "showServicePack", new Handler() {
            @Override
            public Object handle(Call call) {
                return byDoctor("servicepacks", call, 1).size() > 0;
            }
        });
        // Args: consultId, pack ids, doctorId. The packs go into the consult's chat as pack
        // messages (msgType 19) and are kept.
        StandinServer.register("consult.consultMessageService", "sendServicePackMsg", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = found(StandinServer.find("consults", "consultId", args.get(0).getAsInt()));
                for (JsonElement id : args.get(1).getAsJsonArray()) {
                    JsonObject pack = found(StandinServer.find("servicepacks", "servicepackId", id.getAsString()));
                    if (pack.get("doctorId").getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                        throw new RpcException(609, "只能发送自己的服务包");
                    }
                    JsonObject sent = new JsonObject();
                    sent.add("consultId", consult.get("consultId"));
                    sent.add("servicepackId", pack.get("servicepackId"));
                    sent.addProperty("sendTime", now());
                    SettingsServices.list("servicePackMessages").add(sent);
                    com.hyphenate.chat.EMMessage message = com.hyphenate.chat.EMMessage.createTxtSendMessage("[服务包]" + pack.get("servicepackName").getAsString(), consult.get("sessionID").getAsString());
                    message.setChatType(com.hyphenate.chat.EMMessage.ChatType.GroupChat);
                    message.setFrom(call.doctor().get("loginId").getAsString());
                    message.setAttribute("msgType", "19");
                    message.setAttribute("busType", "2");
                    message.setAttribute("name", call.doctor().get("name").getAsString());
                    // the pack as a chat message carries it: its id, name and price
                    JsonObject custom = new JsonObject();
                    custom.add("servicePackId", pack.get("servicepackId"));
                    custom.add("servicePackName", pack.get("servicepackName"));
                    custom.add("discountPrice", pack.get("discountPrice"));
                    message.setAttribute("custom", custom.toString());
                    com.hyphenate.chat.EMClient.getInstance().chatManager().saveMessage(message);
                }
                return true;
            }
        });
        // JoinFollowChat's fields in order: doctorId, mpiId, toOpen, sessionId.
        StandinServer.register("pm.followChatService", "joinChat", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                found(StandinServer.find("patients", "mpiId", args.get(1).getAsString()));
                JsonObject answer = new JsonObject();
                answer.addProperty("sessionId", "follow_" + args.get(0).getAsString() + "_" + args.get(1).getAsString());
                answer.addProperty("enterFlag", true);
                answer.addProperty("chatEditable", true);
                return answer;
            }
        });
    }

    private ServicepackServices() {
    }

    private static JsonObject found(JsonObject object) throws RpcException {
        if (object == null) {
            throw new RpcException(404, "记录不存在");
        }
        return object;
    }

    /** The list's entries of the logged-in doctor; status >= 0 keeps only packs in that status. */
    private static JsonArray byDoctor(String list, Call call, int status) {
        JsonArray result = new JsonArray();
        int doctorId = call.doctor().get("doctorId").getAsInt();
        for (JsonElement e : SettingsServices.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("doctorId").getAsInt() == doctorId
                    && (status < 0 || o.get("servicepackStatus").getAsInt() == status)) {
                result.add(o);
            }
        }
        return result;
    }

    private static JsonArray withPatients(JsonArray orders, String field) {
        JsonArray result = new JsonArray();
        for (JsonElement e : orders) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            order.add(field, patient(order.get("patientId").getAsString()));
            result.add(order);
        }
        return result;
    }

    /** The patient as the server sends him with a business: with the texts of his sex and type (1 self-paying, 2 insured). */
    private static JsonObject patient(String mpiId) {
        JsonObject patient = StandinServer.find("patients", "mpiId", mpiId);
        if (patient == null) {
            return null;
        }
        patient = patient.deepCopy();
        if (patient.has("patientSex")) {
            patient.addProperty("patientSexText", "1".equals(patient.get("patientSex").getAsString()) ? "男" : "女");
        }
        if (patient.has("patientType")) {
            patient.addProperty("patientTypeText", "2".equals(patient.get("patientType").getAsString()) ? "医保" : "自费");
        }
        return patient;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Keeps argument valueArg in the field of the nursing named by argument idArg. */
    private static Handler nursingField(final int idArg, final int valueArg, final String field) {
        return new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                found(StandinServer.find("nursings", "nursingId", args.get(idArg).getAsString())).add(field, args.get(valueArg));
                return true;
            }
        };
    }

    private static JsonArray slice(JsonArray all, int start, int limit) {
        JsonArray result = new JsonArray();
        for (int i = start; i < all.size() && i < start + limit; i++) {
            result.add(all.get(i));
        }
        return result;
    }

    private static JsonObject audit(JsonObject writeOffList) {
        JsonObject audit = new JsonObject();
        audit.addProperty("teamFlag", false);
        audit.add("patient", patient(writeOffList.get("patientId").getAsString()));
        audit.add("writeOffList", writeOffList);
        return audit;
    }

    private static JsonObject pending(String writeOffListId) throws RpcException {
        JsonObject w = found(StandinServer.find("writeOffLists", "writeOffListId", writeOffListId));
        if (w.get("writeOffListStatus").getAsInt() != 0) {
            throw new RpcException(609, "该申请已处理");
        }
        return w;
    }
}
