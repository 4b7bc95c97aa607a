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
                    contents.add(content);
                }
                order.add("serviceContentPatientDTOs", contents);
                order.add("patientDTO", StandinServer.find("patients", "mpiId", order.get("patientId").getAsString()));
                return order;
            }
        });
        StandinServer.register("vad.doctorWriteOffService", "canShowWriteOffListDoctor", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.find("writeOffLists", "servicepackDoctorId", call.args.getAsJsonArray().get(0).getAsInt()) != null;
            }
        });
        // Args: doctorId, start, limit, status (0 all, 2 pending, 1 handled).
        StandinServer.register("vad.doctorWriteOffService", "findServiceWriteOffListsByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int status = args.get(3).getAsInt();
                JsonArray result = new JsonArray();
                int skip = args.get(1).getAsInt();
                for (JsonElement e : SettingsServices.list("writeOffLists")) {
                    JsonObject w = e.getAsJsonObject();
                    boolean pending = w.get("writeOffListStatus").getAsInt() == 0;
                    if (w.get("servicepackDoctorId").getAsInt() != args.get(0).getAsInt()
                            || status == 2 && !pending || status == 1 && pending) {
                        continue;
                    }
                    if (skip-- > 0) {
                        continue;
                    }
                    if (result.size() < args.get(2).getAsInt()) {
                        result.add(audit(w));
                    }
                }
                return result;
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
            order.add(field, StandinServer.find("patients", "mpiId", order.get("patientId").getAsString()));
            result.add(order);
        }
        return result;
    }

    private static JsonObject audit(JsonObject writeOffList) {
        JsonObject audit = new JsonObject();
        audit.addProperty("teamFlag", false);
        audit.add("patient", StandinServer.find("patients", "mpiId", writeOffList.get("patientId").getAsString()));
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
