package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the chat screen's calls: a doctor withdraws a message he sent (kept in
 * "withdrawnMessages"; a message can be withdrawn once, code 609 after that), and keeps his
 * common phrases in groups ("phraseGroups", "phrases"; a doctor without a group gets one) and his
 * reply templates ("doctorTemps").
 */
final class ChatServices {
    static {
        StandinServer.register("consult.consultMessageService", "withdrawConsultMsgByUUID", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                String uuid = args.get(1).getAsString();
                synchronized (StandinServer.class) {
                    JsonArray withdrawn = list("withdrawnMessages");
                    for (JsonElement e : withdrawn) {
                        if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                            throw new RpcException(609, "该消息已撤回");
                        }
                    }
                    JsonObject record = new JsonObject();
                    record.addProperty("consultId", args.get(0).getAsInt());
                    record.addProperty("uuid", uuid);
                    record.addProperty("doctorId", call.doctor().get("doctorId").getAsInt());
                    withdrawn.add(record);
                }
                return true;
            }
        });
    }

    static {
        StandinServer.register("pm.comLanGroupService", "findGroupByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = call.doctor().get("doctorId").getAsInt();
                JsonArray groups = mine("phraseGroups", "doctorId", doctorId);
                if (groups.size() == 0) {
                    JsonObject group = new JsonObject();
                    group.addProperty("groupId", nextId("phraseGroups", "groupId"));
                    group.addProperty("doctorId", doctorId);
                    group.addProperty("name", "常用语");
                    list("phraseGroups").add(group);
                    groups.add(group);
                }
                JsonObject answer = new JsonObject();
                answer.add("group", groups);
                answer.add("list", mine("phrases", "groupId", groups.get(0).getAsJsonObject().get("groupId").getAsInt()));
                return answer;
            }
        });
        StandinServer.register("pm.comLanGroupService", "getComLanGroupByGroupId", new Handler() {
            @Override
            public Object handle(Call call) {
                return mine("phrases", "groupId", call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("pm.comLanGroupService", "addOrDeleteComLanGroup", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject params = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (params.get("status").getAsInt() == 1) {
                    JsonObject group = new JsonObject();
                    group.addProperty("groupId", nextId("phraseGroups", "groupId"));
                    group.addProperty("doctorId", call.doctor().get("doctorId").getAsInt());
                    group.addProperty("name", params.get("name").getAsString());
                    list("phraseGroups").add(group);
                } else {
                    list("phraseGroups").remove(StandinServer.find("phraseGroups", "groupId", params.get("id").getAsInt()));
                }
                return "success";
            }
        });
        StandinServer.register("pm.comLanGroupService", "updateComLanGroup", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject params = call.args.getAsJsonArray().get(0).getAsJsonObject();
                StandinServer.find("phraseGroups", "groupId", params.get("id").getAsInt()).addProperty("name", params.get("afterName").getAsString());
                return "success";
            }
        });
        Handler save = new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject phrase = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject old = StandinServer.find("phrases", "commonId", phrase.get("commonId").getAsInt());
                if (old != null) {
                    old.add("words", phrase.get("words"));
                    return old;
                }
                phrase.addProperty("commonId", nextId("phrases", "commonId"));
                phrase.addProperty("doctorId", call.doctor().get("doctorId").getAsInt());
                phrase.addProperty("sort", list("phrases").size());
                list("phrases").add(phrase);
                return phrase;
            }
        };
        StandinServer.register("pm.comLanService", "addCommonLan", save);
        StandinServer.register("pm.comLanService", "updateCommonLan", save);
        StandinServer.register("pm.comLanService", "logicDeleteCommonLan", new Handler() {
            @Override
            public Object handle(Call call) {
                int commonId = call.args.getAsJsonArray().get(0).getAsJsonObject().get("commonId").getAsInt();
                list("phrases").remove(StandinServer.find("phrases", "commonId", commonId));
                return "success";
            }
        });
        StandinServer.register("pm.comLanService", "sortComLan", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray order = call.args.getAsJsonArray().get(0).getAsJsonArray();
                for (int i = 0; i < order.size(); i++) {
                    JsonObject phrase = StandinServer.find("phrases", "commonId", order.get(i).getAsJsonObject().get("commonId").getAsInt());
                    if (phrase != null) {
                        phrase.addProperty("sort", i);
                    }
                }
                return "success";
            }
        });
    }

    static {
        // A doctor's reply templates ("doctorTemps") of a business type (1 转诊, 2 会诊), newest first.
        StandinServer.register("eh.doctorTempService", "findByDoctorIdAndBussType", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : mine("doctorTemps", "doctorId", args.get(0).getAsInt())) {
                    if (e.getAsJsonObject().get("bussType").getAsString().equals(args.get(1).getAsString())) {
                        found.add(e.getAsJsonObject());
                    }
                }
                found.sort(Comparator.comparingLong((JsonObject t) -> t.get("lastModify").getAsLong()).reversed());
                JsonArray answer = new JsonArray();
                found.forEach(answer::add);
                return answer;
            }
        });
        // (doctorId, bussType, tempText)
        StandinServer.register("eh.doctorTempService", "addDoctorTemp", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                if (args.get(2).isJsonNull() || args.get(2).getAsString().trim().isEmpty()) {
                    throw new RpcException(609, "请输入模板内容");
                }
                JsonObject template = new JsonObject();
                synchronized (StandinServer.class) {
                    template.addProperty("doctorTempId", nextId("doctorTemps", "doctorTempId"));
                    template.addProperty("doctorId", args.get(0).getAsInt());
                    template.addProperty("bussType", args.get(1).getAsString());
                    template.addProperty("bussTypeText", "1".equals(args.get(1).getAsString()) ? "转诊" : "会诊");
                    template.add("tempText", args.get(2));
                    template.addProperty("lastModify", System.currentTimeMillis());
                    list("doctorTemps").add(template);
                }
                return template;
            }
        });
        // (doctorTempId, tempText): a template edited from the list.
        StandinServer.register("eh.doctorTempService", "updateDoctorTemp", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject template = StandinServer.find("doctorTemps", "doctorTempId", args.get(0).getAsInt());
                if (template == null) {
                    throw new RpcException(609, "模板不存在");
                }
                template.add("tempText", args.get(1));
                template.addProperty("lastModify", System.currentTimeMillis());
                return template;
            }
        });
    }

    private ChatServices() {
    }

    private static JsonArray list(String name) {
        JsonArray list = StandinServer.data().getAsJsonArray(name);
        if (list == null) {
            list = new JsonArray();
            StandinServer.data().add(name, list);
        }
        return list;
    }

    /** The entries of a list whose field has the value, phrases in their sort order. */
    private static JsonArray mine(String name, String field, int value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(name)) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) {
                found.add(e.getAsJsonObject());
            }
        }
        if (name.equals("phrases")) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return a.get("sort").getAsInt() - b.get("sort").getAsInt();
                }
            });
        }
        JsonArray result = new JsonArray();
        for (JsonObject o : found) {
            result.add(o);
        }
        return result;
    }

    private static int nextId(String name, String field) {
        int max = 0;
        for (JsonElement e : list(name)) {
            max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        }
        return max + 1;
    }
}
