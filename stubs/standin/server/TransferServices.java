package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's transfer, appointment and check calls of the transfer screens: the
 * seed's transfers listed and shown for the doctor, applied for, refused, cancelled; appointments
 * added and listed; the doctor's check requests; the hospitals that take check and lab requests.
 * What the app writes stays in memory.
 */
final class TransferServices {

    static {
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
                    boolean mine = t.get("requestDoctor").getAsInt() == doctorId || t.get("targetDoctor").getAsInt() == doctorId;
                    if (!mine || !mpiId.isEmpty() && !mpiId.equals(t.get("mpiId").getAsString())
                            || type == 8 && t.get("transferType").getAsInt() != 2) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.add("transfer", t);
                    item.add("patient", StandinServer.find("patients", "mpiId", t.get("mpiId").getAsString()));
                    (t.get("transferStatus").getAsInt() < 2 ? unfinished : completed).add(item);
                }
                JsonObject body = new JsonObject();
                body.add("unfinished", unfinished);
                body.add("completed", completed);
                return body;
            }
        });
        StandinServer.register("ts.transferService", "getTransferDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject t = transfer(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject body = new JsonObject();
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
        StandinServer.register("ts.transferAddService", "createAddOrInhospTransferAppWithAssess", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject t = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (!t.has("mpiId") || StandinServer.find("patients", "mpiId", t.get("mpiId").getAsString()) == null) {
                    throw new RpcException(609, "患者不存在");
                }
                JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
                t.addProperty("transferId", transfers.size() + 1);
                t.addProperty("transferStatus", 0);
                t.addProperty("transferStatusText", "待接收");
                for (String side : new String[]{"request", "target"}) {
                    JsonObject doctor = StandinServer.find("doctors", "doctorId", t.get(side + "Doctor").getAsInt());
                    t.add(side + "DoctorText", doctor.get("name"));
                    t.add(side + "OrganText", doctor.get("organText"));
                    t.add(side + "DepartText", doctor.get("professionText"));
                }
                transfers.add(t);
                return t.get("transferId");
            }
        });
        StandinServer.register("ts.transferReviewService", "canReceiveTransfer", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return transfer(call.args.getAsJsonArray().get(0).getAsInt()).get("transferStatus").getAsInt() == 0;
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
                record.addProperty("appointRecordId", records.size() + 1);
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
                    // tabs: all, waiting for the check, waiting for the report, report out, ended
                    int status = check.get("status").getAsInt();
                    if (check.get("requestDoctorId").getAsString().equals(args.get(0).getAsString())
                            && (flag == 0 || status == new int[]{0, 1, 2, 0, 9}[flag])) {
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
                check.addProperty("status", 0);
                check.addProperty("statusName", "待预约");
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
}
