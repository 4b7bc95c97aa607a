package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the patient area's calls and the patient relations other areas use: the doctor's
 * (or his team's) patient groups (the fixed ones: all, signed, in no group, with a service pack; and
 * the owner's labels: list, create, rename, delete; a name is unique per owner, code 609 otherwise),
 * the teams a doctor is a member of, the patients with a mobile and name (the phone follow-up's
 * lookup) and a patient made the doctor's or the team's, the
 * doctor's patients by list kind and label with their counts, label batches (put into labels,
 * taken out, the labels shared), patients (search by mobile, ID card, name (also the followed
 * ones a picker searches) or several fields; found
 * by ID card for the add-patient form; add or save for a doctor, an ID card used once, code 609, a
 * new one numbered above the highest id kept; completeness; follow, with labels; a
 * patient's relation, labels and note; patients the doctor may know from a business), the patient
 * type dictionary, the follow-up templates and the plans started from them with their follow-up
 * days, the follow-up days of a month, the follow-up schedules of a day (counted, listed by module
 * for the patient tab and by group for today's management), a patient's plans and next two
 * follow-ups, a follow-up's reminder cancelled (status 9), a plan deleted with its follow-ups, the signed patients and on-site signing (the doctor's price and term, the organ's
 * agreement, a patient signed for the term), the health indicators by name, a patient's treatment plans for
 * an indicator (saved new or edited) and the readings the doctor records, the doctor's auto-reply,
 * the forms (assessments) by type, the address of one to fill in and the ones a patient filled,
 * messages and articles sent to patients and a patient's medical record documents (of one type, or all;
 * uploaded indexes); sent messages are listed with who they reached (a text needs a mobile number)
 * and resent to those missed, a follow-up chat's members, messages and settings, and the phone
 * follow-up's call (the call bridge that rings the doctor and then the patient, and the call saved
 * with the patient's follow-ups). What the app writes is kept in the data ("labels", "patients",
 * "followPlans", "followSchedules", "massMessages", "docIndexes", "indicatorPlans",
 * "indicatorReadings", "autoReplies", "followMessages", "followChatTriggers", "followPhoneChats", "signRecords").
 */
final class PatientServices {
    /** The names of the medical record document types, by code. */
    static final java.util.Map<String, String> DOC_TYPES = new java.util.HashMap<>();

    static {
        String[] names = {"门诊病历", "检验报告", "检查报告", "处方", "治疗记录", "住院病历", "医嘱", "医学影像", "病人部位", "其他", "体检报告"};
        for (int i = 0; i < names.length; i++) {
            DOC_TYPES.put(String.valueOf(i), names[i]);
        }
    }

    /*
     * The doctors' ranking by the likes colleagues gave them ("thumbsUps": doctorId, fromDoctorId,
     * createTime; a like is kept, one from each colleague), a patient's follow-up chat kind for his
     * forms, a search in one of the doctor's groups, and the deletions of a form a patient filled
     * ("assessHistories") and of a treatment plan ("indicatorPlans").
     */
    static {
        // ({doctorId}): the doctors of his organ, most liked first
        StandinServer.register("eh.rankingInfoService", "queryRankIngInfo", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject asking = StandinServer.find("doctors", "doctorId", call.args.getAsJsonArray().get(0).getAsJsonObject().get("doctorId").getAsInt());
                java.util.List<JsonObject> ranked = new java.util.ArrayList<>();
                for (JsonElement e : StandinServer.data().getAsJsonArray("doctors")) {
                    JsonObject d = e.getAsJsonObject();
                    if (asking != null && d.get("organ").equals(asking.get("organ")) && d.has("userType") && d.get("userType").getAsInt() == 1) {
                        JsonObject info = new JsonObject();
                        info.add("doctor", d.deepCopy());
                        info.addProperty("thumbsUpNum", thumbsUps(d.get("doctorId").getAsString()).size());
                        ranked.add(info);
                    }
                }
                ranked.sort(java.util.Comparator.comparingInt((JsonObject info) -> -info.get("thumbsUpNum").getAsInt())
                        .thenComparingInt(info -> info.getAsJsonObject("doctor").get("doctorId").getAsInt()));
                JsonArray data = new JsonArray();
                for (JsonObject info : ranked) {
                    info.addProperty("rank", data.size() + 1);
                    data.add(info);
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return answer;
            }
        });
        // (doctorId, recordId): the likes he received
        StandinServer.register("eh.rankingInfoService", "getDocThumbsUpNum", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject answer = new JsonObject();
                answer.addProperty("data", thumbsUps(call.args.getAsJsonArray().get(0).getAsString()).size());
                return answer;
            }
        });
        // ({doctorId}): who liked him and when, newest first
        StandinServer.register("eh.rankingInfoService", "queryDocThumbsUp", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray data = new JsonArray();
                for (JsonObject like : thumbsUps(call.args.getAsJsonArray().get(0).getAsJsonObject().get("doctorId").getAsString())) {
                    JsonObject from = StandinServer.find("doctors", "doctorId", like.get("fromDoctorId").getAsInt());
                    JsonObject row = new JsonObject();
                    row.add("name", from == null ? null : from.get("name"));
                    row.add("createTime", like.get("createTime"));
                    data.add(row);
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return answer;
            }
        });
        // ({doctorId, fromDoctorId}): a like, once from each colleague
        StandinServer.register("eh.rankingInfoService", "rankThumbsUp", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject asked = call.args.getAsJsonArray().get(0).getAsJsonObject();
                for (JsonObject like : thumbsUps(asked.get("doctorId").getAsString())) {
                    if (like.get("fromDoctorId").getAsString().equals(asked.get("fromDoctorId").getAsString())) {
                        throw new RpcException(609, "您已经赞过这位医生");
                    }
                }
                JsonObject like = new JsonObject();
                like.add("doctorId", asked.get("doctorId"));
                like.add("fromDoctorId", asked.get("fromDoctorId"));
                like.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                kept("thumbsUps").add(like);
                return "success";
            }
        });
        // (mpiId, doctorId or team id): the follow-up chat of the patient with the doctor, a team's (flag 2) or his own (flag 1)
        StandinServer.register("pm.followChatService", "getChatType", new Handler() {
            @Override
            public Object handle(Call call) {
                String mpiId = null;
                String owner = null;
                for (JsonElement arg : call.args.getAsJsonArray()) {
                    if (arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isNumber()) {
                        owner = arg.getAsString();
                    } else if (arg.isJsonPrimitive()) {
                        mpiId = arg.getAsString();
                    }
                }
                JsonObject doctor = StandinServer.find("doctors", "doctorId", owner);
                boolean team = doctor != null && doctor.has("teams") && doctor.get("teams").getAsBoolean();
                JsonObject type = new JsonObject();
                type.addProperty("flag", team ? 2 : 1);
                type.addProperty("teamId", team ? Integer.parseInt(owner) : 0);
                type.addProperty("sessionId", "follow_" + owner + "_" + mpiId);
                return type;
            }
        });
        // (doctorId, start, key, labelName): the patients of his group whose name holds the key, or whose mobile it is
        StandinServer.register("pm.relationDoctor", "findLabelPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray found = new JsonArray();
                for (JsonElement e : rows(args.get(0).getAsString(), LABEL, args.get(3).getAsString())) {
                    JsonObject p = e.getAsJsonObject();
                    if (matches(p, "patientName", args.get(2), true) || matches(p, "mobile", args.get(2), false)) {
                        found.add(p);
                    }
                }
                return page(found, args.get(1).getAsInt(), 10);
            }
        });
        // ({assessHisId}): a filled form taken off the patient's list
        StandinServer.register("hs.platformService", "deleteAnswerInfoForApp", new Handler() {
            @Override
            public Object handle(Call call) {
                String id = call.args.getAsJsonArray().get(0).getAsJsonObject().get("assessHisId").getAsString();
                JsonObject form = StandinServer.find("assessHistories", "assessHisId", id);
                return form != null && kept("assessHistories").remove(form);
            }
        });
        // (plan id): a treatment plan taken off the patient's list
        StandinServer.register("pm.healthIndicatorService", "deleteIndicatorPlan", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject plan = StandinServer.find("indicatorPlans", "id", call.args.getAsJsonArray().get(0).getAsString());
                if (plan == null) {
                    throw new RpcException(609, "治疗方案不存在");
                }
                kept("indicatorPlans").remove(plan);
                return "success";
            }
        });
    }

    /** The likes a doctor received, newest first. */
    private static java.util.List<JsonObject> thumbsUps(String doctorId) {
        java.util.List<JsonObject> likes = new java.util.ArrayList<>();
        for (JsonElement e : kept("thumbsUps")) {
            if (e.getAsJsonObject().get("doctorId").getAsString().equals(doctorId)) {
                likes.add(e.getAsJsonObject());
            }
        }
        likes.sort(java.util.Comparator.comparing((JsonObject like) -> like.get("createTime").getAsString()).reversed());
        return likes;
    }

    // the kinds of a doctor's patient lists
    private static final String ALL = "all";
    private static final String SIGNED = "signed";
    private static final String UNLABELLED = "unlabelled";
    private static final String LABEL = "label";
    private static final String PACK = "pack";
    /** The span of the relation ids of one place among a patient's followers (see relationId). */
    private static final int FOLLOWS = 100000;

    static {
        // the owner's groups; a team's (by the team doctor's id) are its patients' groups the same way
        Handler labelGroups = new Handler() {
            @Override
            public Object handle(Call call) {
                String owner = call.args.getAsJsonArray().get(0).getAsString();
                JsonArray list = new JsonArray();
                int made = 0;
                int all = rows(owner, ALL, null).size();
                list.add(fixedGroup("全部患者", 0, all));
                list.add(fixedGroup("签约患者", 1, rows(owner, SIGNED, null).size()));
                list.add(fixedGroup("未分组患者", 2, rows(owner, UNLABELLED, null).size()));
                if (rows(owner, PACK, null).size() > 0) {
                    list.add(fixedGroup("服务包患者", 4, rows(owner, PACK, null).size()));
                }
                for (JsonElement e : labels()) {
                    JsonObject label = e.getAsJsonObject();
                    if (label.get("doctorId").getAsString().equals(owner)) {
                        list.add(labelInfo(label));
                        made++;
                    }
                }
                JsonObject group = new JsonObject();
                group.add("list", list);
                // the groups listed but 签约患者, which the group pages leave out of their list under
                // this count; none when the owner has neither a patient nor a label
                group.addProperty("labelCount", made == 0 && all == 0 ? 0 : list.size() - 1);
                group.addProperty("count", list.size());
                return group;
            }
        };
        StandinServer.register("pm.doctorLabelService", "queryLabelGroup", labelGroups);
        StandinServer.register("pm.doctorLabelService", "queryLabelGroupForTeam", labelGroups);
        StandinServer.register("pm.doctorLabelService", "createLabelGroup", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                String owner = posted.get("doctorId").getAsString();
                String name = posted.get("name").getAsString().trim();
                synchronized (StandinServer.class) {
                    if (name.isEmpty() || findLabel(owner, name) != null) {
                        throw new RpcException(609, "分组名称已存在");
                    }
                    JsonObject label = new JsonObject();
                    String id = "l" + (labels().size() + 1) + "-" + System.nanoTime() % 100000;
                    label.addProperty("labelId", id);
                    label.addProperty("doctorId", owner);
                    label.addProperty("labelName", name);
                    label.add("mpiIds", new JsonArray());
                    labels().add(label);
                    return id;
                }
            }
        });
        StandinServer.register("pm.doctorLabelService", "updateName", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject label = StandinServer.find("labels", "labelId", args.get(0).getAsString());
                if (label == null) {
                    throw new RpcException(404, "分组不存在");
                }
                label.addProperty("labelName", args.get(1).getAsString());
                return "success";
            }
        });
        StandinServer.register("pm.doctorLabelService", "deleteLabelGroup", new Handler() {
            @Override
            public Object handle(Call call) {
                labels().remove(StandinServer.find("labels", "labelId", call.args.getAsJsonArray().get(0).getAsString()));
                return "success";
            }
        });
        // the teams (team doctors) that have this doctor as a member
        StandinServer.register("basic.doctorGroupService", "findDoctorGroupByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                int memberId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonArray teams = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("teamMembers")) {
                    if (e.getAsJsonObject().get("memberId").getAsInt() == memberId) {
                        teams.add(StandinServer.find("doctors", "doctorId", e.getAsJsonObject().get("doctorId").getAsInt()));
                    }
                }
                return teams;
            }
        });
        // (memberId): the teams he is a member of, as the phone follow-up page reads them (the team's name as doctorIdText)
        StandinServer.register("basic.doctorGroupService", "findTeamsByMemberId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray teams = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("teamMembers")) {
                    if (e.getAsJsonObject().get("memberId").getAsInt() == call.args.getAsJsonArray().get(0).getAsInt()) {
                        JsonObject group = e.getAsJsonObject().deepCopy();
                        group.add("doctorIdText", StandinServer.find("doctors", "doctorId", group.get("doctorId").getAsInt()).get("name"));
                        teams.add(group);
                    }
                }
                return teams;
            }
        });
        // (mobile, patientName): the patients with both
        StandinServer.register("eh.patientService", "findByMobileAndName", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray found = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
                    JsonObject p = e.getAsJsonObject();
                    if (matches(p, "mobile", args.get(0), false) && matches(p, "patientName", args.get(1), false)) {
                        JsonObject row = withTexts(p);
                        row.addProperty("age", p.has("birthday") ? java.time.Period.between(java.time.LocalDate.parse(p.get("birthday").getAsString()), java.time.LocalDate.now()).getYears() : 0);
                        found.add(row);
                    }
                }
                return found;
            }
        });
        // (doctorId or team id, mpiId): the patient becomes the doctor's (or the team's)
        StandinServer.register("pm.remoteRelationDoctorService", "addRelationDoctorToPatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject relation = new JsonObject();
                relation.add("doctorId", call.args.getAsJsonArray().get(0));
                relation.add("mpiId", call.args.getAsJsonArray().get(1));
                relate(relation);
                return "success";
            }
        });
        StandinServer.register("pm.followQueryService", "findMyModuleList", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonArray models = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("followModules")) {
                    if (e.getAsJsonObject().get("doctorId").getAsInt() == doctorId) {
                        models.add(model(e.getAsJsonObject()));
                    }
                }
                return models;
            }
        });
        StandinServer.register("pm.followQueryService", "findModuleInfoById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject module = StandinServer.find("followModules", "mid", call.args.getAsJsonArray().get(0).getAsInt());
                if (module == null) {
                    throw new RpcException(404, "模板不存在");
                }
                return model(module);
            }
        });
        StandinServer.register("pm.followQueryService", "findMyScheduleWithMonth", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray days = new JsonArray();
                if (args.get(1).isJsonNull()) {
                    return days;
                }
                String month = day(args.get(1).getAsString()).substring(0, 7);
                for (JsonElement e : StandinServer.data().getAsJsonArray("followSchedules")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonPrimitive day = new JsonPrimitive(day(s.get("date").getAsString()) + " 00:00:00");
                    if (s.get("doctorId").getAsString().equals(args.get(0).getAsString()) && day.getAsString().startsWith(month) && !days.contains(day)) {
                        days.add(day);
                    }
                }
                return days;
            }
        });
        // the plans for the patients picked (or all of a list type but those): each plan kept with
        // its patient and an id, and its follow-up days scheduled: today when sent now, then every
        // interval (in days) after its start up to its end
        StandinServer.register("pm.followAddService", "addAllFollowPlanExt", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject request = call.args.getAsJsonArray().get(0).getAsJsonObject();
                String doctorId = request.get("doctorId").getAsString();
                java.util.Set<String> mpiIds = new java.util.LinkedHashSet<>();
                for (JsonElement e : request.getAsJsonArray("followCheckAllVOS")) {
                    JsonObject check = e.getAsJsonObject();
                    boolean all = check.has("allFlag") && check.get("allFlag").getAsBoolean();
                    String label = check.has("labelName") && !check.get("labelName").isJsonNull() ? check.get("labelName").getAsString() : null;
                    mpiIds.addAll(chosen(doctorId, all, check.get("type").getAsInt(), label, check.get("selectedList"), false));
                }
                synchronized (StandinServer.class) {
                    // numbered above the highest kept, as a deleted plan leaves a gap
                    int next = 1;
                    for (JsonElement e : kept("followPlans")) {
                        String planId = e.getAsJsonObject().get("planId").getAsString();
                        next = planId.startsWith("fp") ? Math.max(next, Integer.parseInt(planId.substring(2)) + 1) : next;
                    }
                    for (String mpiId : mpiIds) {
                        for (JsonElement e : request.getAsJsonArray("followPlanList")) {
                            JsonObject plan = e.getAsJsonObject().deepCopy();
                            JsonObject module = StandinServer.find("followModules", "mid", plan.get("mid").getAsInt());
                            plan.addProperty("mpiId", mpiId);
                            plan.addProperty("doctorId", doctorId);
                            plan.addProperty("planId", "fp" + next++);
                            plan.addProperty("title", module == null ? "随访计划" : module.get("title").getAsString());
                            plan.addProperty("planEditable", true);
                            kept("followPlans").add(plan);
                            schedule(plan, module);
                        }
                    }
                }
                return true;
            }
        });
        // (mpiId, doctorId): the patient, the number of plans its follow-ups belong to, and its next two follow-ups
        StandinServer.register("pm.followQueryService", "findNearlyTwoSchedule", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject patient = StandinServer.find("patients", "mpiId", args.get(0).getAsString());
                if (patient == null) {
                    throw new RpcException(404, "患者不存在");
                }
                JsonArray next = new JsonArray();
                String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                for (JsonElement e : patientSchedules(args.get(0).getAsString(), args.get(1).getAsString(), null)) {
                    // only a plan's follow-ups that are not cancelled (9)
                    if (day(e.getAsJsonObject().get("date").getAsString()).compareTo(today) >= 0 && next.size() < 2
                            && e.getAsJsonObject().has("planId") && e.getAsJsonObject().get("scheduleStatus").getAsInt() != 9) {
                        next.add(e);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("patient", withTexts(patient));
                answer.addProperty("flag", 0);
                java.util.Set<String> planIds = new java.util.HashSet<>();
                for (JsonElement e : patientSchedules(args.get(0).getAsString(), args.get(1).getAsString(), null)) {
                    if (e.getAsJsonObject().has("planId")) {
                        planIds.add(e.getAsJsonObject().get("planId").getAsString());
                    }
                }
                answer.addProperty("planCount", planIds.size());
                answer.addProperty("doingPlanCount", planIds.size());
                answer.add("followScheduleList", next);
                return answer;
            }
        });
        // (mpiId, doctorId, index, num): the patient's plans
        StandinServer.register("pm.followQueryService", "findPlanListByMpiId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject answer = new JsonObject();
                answer.add("followPlanList", page(plansOf(args.get(0).getAsString(), args.get(1).getAsString()), args.get(2).getAsInt(), args.get(3).getAsInt()));
                return answer;
            }
        });
        // (planId, doctorId, index, num): the follow-up days of one plan
        StandinServer.register("pm.followQueryService", "findByPlanIdAndLimit", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject answer = new JsonObject();
                answer.add("followScheduleList", args.get(0).isJsonNull() ? new JsonArray()
                        : page(patientSchedules(null, args.get(1).getAsString(), args.get(0).getAsString()), args.get(2).getAsInt(), args.get(3).getAsInt()));
                answer.addProperty("planEditable", true);
                return answer;
            }
        });
        // (scheduleId): the follow-up's reminder cancelled, its status 9
        StandinServer.register("pm.followUpdateService", "cancelSchedule", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int id = call.args.getAsJsonArray().get(0).getAsInt();
                for (JsonElement e : followSchedules()) {
                    if (e.getAsJsonObject().get("id").getAsInt() == id) {
                        e.getAsJsonObject().addProperty("scheduleStatus", 9);
                        return true;
                    }
                }
                throw new RpcException(404, "随访日程不存在");
            }
        });
        // (planId): the plan deleted with its follow-ups
        StandinServer.register("pm.followUpdateService", "deleteFollowPlan", new Handler() {
            @Override
            public Object handle(Call call) {
                String planId = call.args.getAsJsonArray().get(0).getAsString();
                synchronized (StandinServer.class) {
                    kept("followPlans").remove(StandinServer.find("followPlans", "planId", planId));
                    java.util.Iterator<JsonElement> schedules = followSchedules().iterator();
                    while (schedules.hasNext()) {
                        JsonObject s = schedules.next().getAsJsonObject();
                        if (s.has("planId") && s.get("planId").getAsString().equals(planId)) {
                            schedules.remove();
                        }
                    }
                }
                return true;
            }
        });
        StandinServer.register("pm.relationDoctor", "findSignPatientByDoctorIdWithPage", new Handler() {
            @Override
            public Object handle(Call call) {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                JsonArray signed = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("signFlag") && follows(p, String.valueOf(doctorId))) {
                        signed.add(p);
                    }
                }
                return signed;
            }
        });
        // (name, doctorId, start, searchType), as the search screen sends them: the doctor's
        // patients whose name has the text
        StandinServer.register("pm.relationDoctor", "findThreePagesByName", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String name = args.get(0).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
                    JsonObject p = e.getAsJsonObject();
                    if (follows(p, args.get(1).getAsString()) && p.get("patientName").getAsString().contains(name)) {
                        found.add(p);
                    }
                }
                return found;
            }
        });
        // (doctorId, searchType, start, content), as the search screen sends them when the patient
        // must be followed (a share's or a booking's 我的患者): the doctor's patients whose name
        // has the text, from start on
        StandinServer.register("pm.relationDoctor", "searchFollowPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String content = args.get(3).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement e : rows(args.get(0).getAsString(), ALL, null)) {
                    if (e.getAsJsonObject().get("patientName").getAsString().contains(content)) {
                        found.add(e);
                    }
                }
                return page(found, args.get(2).getAsInt(), found.size());
            }
        });
        StandinServer.register("pm.healthAssessService", "findAssessListAllTypeAfter", new Handler() {
            @Override
            public Object handle(Call call) {
                int type = Integer.parseInt(call.args.getAsJsonArray().get(1).getAsString());
                int start = call.args.getAsJsonArray().get(4).getAsInt();
                JsonArray types = new JsonArray();
                JsonArray forms = new JsonArray();
                java.util.Set<Integer> seen = new java.util.HashSet<>();
                for (JsonElement e : StandinServer.data().getAsJsonArray("assessForms")) {
                    JsonObject form = e.getAsJsonObject();
                    if (seen.add(form.get("assessType").getAsInt())) {
                        JsonObject title = new JsonObject();
                        title.add("title", form.get("typeName"));
                        title.add("type", form.get("assessType"));
                        JsonArray group = new JsonArray();
                        group.add(title);
                        types.add(group);
                    }
                    if ((type == 0 || type == form.get("assessType").getAsInt()) && start-- <= 0 && forms.size() < call.args.getAsJsonArray().get(5).getAsInt()) {
                        forms.add(form);
                    }
                }
                JsonObject found = new JsonObject();
                found.add("assessType", types);
                found.add("assessList", forms);
                return found;
            }
        });
        // (organId, depId, customString, start, limit): the forms kept under a custom key (an empty
        // key: the forms kept under none, which a follow-up plan attaches)
        StandinServer.register("pm.healthAssessService", "findAssessListWithCustom", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int start = args.get(3).getAsInt();
                JsonArray forms = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("assessForms")) {
                    JsonObject form = e.getAsJsonObject();
                    if ((form.has("custom") ? form.get("custom").getAsString() : "").equals(args.get(2).getAsString())
                            && start-- <= 0 && forms.size() < args.get(4).getAsInt()) {
                        forms.add(form);
                    }
                }
                return forms;
            }
        });
        // (appId, doctorId, mpiId, assessType, writeType, date, start, limit): the forms the patient
        // filled for the doctor, of one type (0: all), and the types they have
        StandinServer.register("pm.healthAssessService", "findHistoryAssessListAllType", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int type = Integer.parseInt(args.get(3).getAsString());
                int start = args.get(6).getAsInt();
                JsonArray types = new JsonArray();
                JsonArray forms = new JsonArray();
                java.util.Set<Integer> seen = new java.util.HashSet<>();
                for (JsonElement e : kept("assessHistories")) {
                    JsonObject form = e.getAsJsonObject();
                    if (!form.get("userId").getAsString().equals(args.get(2).getAsString()) || !form.get("docId").getAsString().equals(args.get(1).getAsString())) {
                        continue;
                    }
                    if (seen.add(form.get("assessType").getAsInt())) {
                        JsonObject title = new JsonObject();
                        title.add("title", form.get("typeName"));
                        title.add("type", form.get("assessType"));
                        JsonArray group = new JsonArray();
                        group.add(title);
                        types.add(group);
                    }
                    if ((type == 0 || type == form.get("assessType").getAsInt()) && start-- <= 0 && forms.size() < args.get(7).getAsInt()) {
                        forms.add(form);
                    }
                }
                JsonObject found = new JsonObject();
                found.add("assessType", types);
                found.add("assessList", forms);
                return found;
            }
        });
        StandinServer.register("pm.healthAssessService", "getDefaultAssessParameters", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject map = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (StandinServer.find("assessForms", "assessId", map.get("assessId").getAsString()) == null) {
                    throw new RpcException(404, "表单不存在");
                }
                return map.get("url").getAsString();
            }
        });
        StandinServer.register("pm.autoreplyService", "findByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray replies = StandinServer.data().getAsJsonArray("autoReplies");
                JsonObject reply = replies == null ? null : StandinServer.find("autoReplies", "doctorId", call.args.getAsJsonArray().get(0).getAsString());
                if (reply == null) {
                    reply = new JsonObject();
                    reply.add("doctorId", call.args.getAsJsonArray().get(0));
                    reply.addProperty("isOpen", 0);
                }
                return reply;
            }
        });
        StandinServer.register("pm.autoreplyService", "updateAutoreply", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject reply = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonArray replies = StandinServer.data().getAsJsonArray("autoReplies");
                if (replies == null) {
                    replies = new JsonArray();
                    StandinServer.data().add("autoReplies", replies);
                }
                JsonObject old = StandinServer.find("autoReplies", "doctorId", reply.get("doctorId").getAsString());
                if (old != null) {
                    replies.remove(old);
                }
                reply.addProperty("id", reply.get("doctorId").getAsInt());
                replies.add(reply);
                return true;
            }
        });
        StandinServer.register("pm.healthIndicatorService", "doctorWriteSaveIndicatorPlan", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject plan = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonArray plans = StandinServer.data().getAsJsonArray("indicatorPlans");
                if (plans == null) {
                    plans = new JsonArray();
                    StandinServer.data().add("indicatorPlans", plans);
                }
                JsonObject old = plan.get("flag").getAsInt() == 2 ? StandinServer.find("indicatorPlans", "id", plan.get("id").getAsInt()) : null;
                int next = 1;
                for (JsonElement e : plans) {
                    next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                plan.addProperty("id", old == null ? next : plan.get("id").getAsInt());
                plan.add("startDateStr", plan.get("startDate"));
                plan.add("endDateStr", plan.get("endDate"));
                // the server colours each plan's bar (hex without '#') and names its indicator
                String[] colors = {"4A90E2", "F5A623", "7ED321", "D0021B", "9013FE"};
                plan.addProperty("color", colors[(plan.get("id").getAsInt() - 1) % colors.length]);
                JsonObject type = StandinServer.find("indicators", "indicatorType", plan.get("indicatorType").getAsInt());
                if (type != null) {
                    plan.add("indicatorTypeText", type.get("indicatorTypeText"));
                }
                if (old != null) {
                    plans.remove(old);
                }
                plans.add(plan);
                return true;
            }
        });
        StandinServer.register("pm.healthIndicatorService", "findPatientIndicatorPlanList", new Handler() {
            @Override
            public Object handle(Call call) {
                return plans(call.args.getAsJsonArray().get(0).getAsString(), call.args.getAsJsonArray().get(2).getAsInt());
            }
        });
        StandinServer.register("pm.healthIndicatorService", "findSpePatientIndicatorsAndPlan", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject found = new JsonObject();
                found.add("indicatorList", readings(call.args.getAsJsonArray().get(1).getAsString(), call.args.getAsJsonArray().get(2).getAsInt()));
                found.add("planList", plans(call.args.getAsJsonArray().get(1).getAsString(), call.args.getAsJsonArray().get(2).getAsInt()));
                return found;
            }
        });
        // a reading the doctor records for a patient, kept in "indicatorReadings"; answers its time
        StandinServer.register("pm.healthIndicatorService", "doctorWriteSaveIndicator", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject reading = call.args.getAsJsonArray().get(0).getAsJsonObject().deepCopy();
                JsonObject type = StandinServer.find("indicators", "indicatorType", reading.get("indicatorType").getAsInt());
                if (type == null || !reading.has("mpiId") || reading.get("indicatorValue").getAsString().trim().isEmpty()) {
                    throw new RpcException(609, "指标数据不完整");
                }
                reading.add("indicatorTypeText", type.get("indicatorTypeText"));
                reading.add("name", type.get("name"));
                synchronized (StandinServer.class) {
                    reading.addProperty("id", readings().size() + 1);
                    readings().add(reading);
                }
                return reading.get("takeTime").getAsString();
            }
        });
        // (mpiId, key, start, limit, teamId): the patient's newest reading of each indicator
        StandinServer.register("pm.healthIndicatorService", "findNewPatientIndicatorsWithRedDotDoc", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                java.util.Map<Integer, JsonObject> newest = new java.util.TreeMap<>();
                for (JsonElement e : readings()) {
                    JsonObject reading = e.getAsJsonObject();
                    if (reading.get("mpiId").getAsString().equals(args.get(0).getAsString())) {
                        newest.put(reading.get("indicatorType").getAsInt(), reading);
                    }
                }
                JsonArray found = new JsonArray();
                int start = args.get(2).getAsInt();
                for (JsonObject reading : newest.values()) {
                    if (start-- <= 0 && found.size() < args.get(3).getAsInt()) {
                        JsonObject row = new JsonObject();
                        row.add("indicator", reading);
                        row.addProperty("isRead", "1");
                        found.add(row);
                    }
                }
                return found;
            }
        });
        StandinServer.register("pm.healthIndicatorService", "findIndicatorNameList", new Handler() {
            @Override
            public Object handle(Call call) {
                String keyword = call.args.getAsJsonArray().get(0).getAsString().toLowerCase();
                JsonArray found = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("indicators")) {
                    if (e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(keyword)) {
                        // the name list carries each indicator's type as "type"
                        JsonObject name = e.getAsJsonObject().deepCopy();
                        name.add("type", name.get("indicatorType"));
                        found.add(name);
                    }
                }
                return found;
            }
        });
        StandinServer.register("eh.patientService", "searchPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                String keyword = call.args.getAsJsonArray().get(0).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
                    JsonObject p = e.getAsJsonObject();
                    for (String field : new String[]{"mobile", "certificate", "patientName"}) {
                        if (p.has(field) && keyword.equals(p.get(field).getAsString())) {
                            JsonObject item = new JsonObject();
                            item.add("patient", p);
                            found.add(item);
                            break;
                        }
                    }
                }
                return found;
            }
        });
        StandinServer.register("eh.patientService", "addPatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject kept = saveKept(posted);
                return kept != null ? kept : add(posted);
            }
        });
        // (certificate, doctorId): the patients holding the ID number, for the add-patient form to fill
        StandinServer.register("basic.patientService", "findPatientsByCertificate", new Handler() {
            @Override
            public Object handle(Call call) {
                String certificate = call.args.getAsJsonArray().get(0).getAsString();
                JsonArray found = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("certificate") && certificate.equalsIgnoreCase(p.get("certificate").getAsString())) {
                        JsonObject item = new JsonObject();
                        item.add("patient", withTexts(p));
                        found.add(item);
                    }
                }
                return found;
            }
        });
        // (patient, doctorId, source): a found patient (by mpiId) is saved with the fields sent; a new
        // one is added as eh.patientService.addPatient does, the adding doctor's
        StandinServer.register("basic.patientService", "addPatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject posted = args.get(0).getAsJsonObject();
                synchronized (StandinServer.class) {
                    JsonObject patient = saveKept(posted);
                    if (patient == null) {
                        posted.add("doctorId", args.get(1));
                        return withTexts(add(posted));
                    }
                    return withTexts(patient);
                }
            }
        });
        // (doctorId): the doctor's signing terms (price and years, from his consult settings)
        StandinServer.register("eh.requestSignRecordService", "getOnsiteSignInfo", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject set = StandinServer.find("consultSets", "doctorId", call.args.getAsJsonArray().get(0).getAsString());
                if (set == null || !set.has("canSign") || !set.get("canSign").getAsBoolean()) {
                    throw new RpcException(609, "您尚未开通签约服务");
                }
                JsonObject answer = new JsonObject();
                answer.add("consultSet", set);
                return answer;
            }
        });
        // (organId, agreeType): the organ's own agreement file ("signAgreement" of its settings), or "0" for the default page
        StandinServer.register("eh.requestSignRecordService", "getSignAgreement", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject organ = StandinServer.data().getAsJsonObject("configurations").getAsJsonObject(call.args.getAsJsonArray().get(0).getAsString());
                return organ != null && organ.has("signAgreement") ? organ.get("signAgreement").getAsString() : "0";
            }
        });
        // (sign, cardType, cardNo): the patient signed by the doctor for his term ("signRecords" keeps the sign)
        StandinServer.register("eh.requestSignRecordService", "saveSign", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject sign = args.get(0).getAsJsonObject();
                synchronized (StandinServer.class) {
                    JsonObject patient = StandinServer.find("patients", "mpiId", sign.get("requestMpiId").getAsString());
                    if (patient == null) {
                        throw new RpcException(404, "患者不存在");
                    }
                    JsonObject set = StandinServer.find("consultSets", "doctorId", sign.get("doctor").getAsString());
                    JsonObject relation = new JsonObject();
                    relation.add("doctorId", sign.get("doctor"));
                    relation.add("mpiId", patient.get("mpiId"));
                    relate(relation);
                    patient.addProperty("signFlag", true);
                    patient.addProperty("remainDates", Integer.parseInt(set.get("signTime").getAsString()) * 12 + "个月");
                    JsonObject record = sign.deepCopy();
                    record.add("cardType", args.get(1));
                    record.add("cardNo", args.get(2));
                    kept("signRecords").add(record);
                    return true;
                }
            }
        });
        StandinServer.register("pm.relationDoctor", "getPatientRelation", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject patient = StandinServer.find("patients", "mpiId", args.get(0).getAsString());
                if (patient == null) {
                    throw new RpcException(404, "患者不存在");
                }
                JsonObject relation = withTexts(patient);
                JsonArray names = new JsonArray();
                for (JsonElement e : labels()) {
                    JsonObject label = e.getAsJsonObject();
                    if (label.get("doctorId").getAsString().equals(args.get(1).getAsString()) && label.getAsJsonArray("mpiIds").contains(patient.get("mpiId"))) {
                        names.add(label.get("labelName"));
                    }
                }
                relation.add("labelNames", names);
                if (follows(patient, args.get(1).getAsString())) {
                    relation.addProperty("relationPatientId", relationId(patient, args.get(1).getAsString()));
                }
                return relation;
            }
        });
        StandinServer.register("pm.relationPatient", "isRelationPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject patient = StandinServer.find("patients", "mpiId", args.get(0).getAsString());
                return patient != null && follows(patient, args.get(1).getAsString());
            }
        });
        StandinServer.register("pm.relationPatient", "addRelationPatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return relate(call.args.getAsJsonArray().get(0).getAsJsonObject());
            }
        });
        StandinServer.register("pm.relationPatient", "addRelationPatientNew", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject answer = new JsonObject();
                answer.addProperty("flag", relate(call.args.getAsJsonArray().get(0).getAsJsonObject()) ? 1 : 0);
                return answer;
            }
        });
        StandinServer.register("eh.massRoot", "sendMassMsg", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject message = new JsonObject();
                message.add("doctorId", args.get(0));
                message.add("content", args.get(1));
                message.add("tagName", args.get(4));
                // (doctorId, content, all, list type, tagName, checked, unchecked): with all, every
                // patient of the list but the unchecked ones
                boolean all = args.get(2).getAsBoolean();
                JsonArray mpiIds = new JsonArray();
                for (String mpiId : chosen(args.get(0).getAsString(), all, args.get(3).getAsInt(),
                        args.get(4).isJsonNull() ? null : args.get(4).getAsString(), args.get(all ? 6 : 5), false)) {
                    mpiIds.add(mpiId);
                }
                message.add("mpiIds", mpiIds);
                keepMassMessage(message);
                return true;
            }
        });
        StandinServer.register("eh.massRoot", "findAllMassInfoWithPage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray sent = StandinServer.data().getAsJsonArray("massMessages");
                JsonArray page = new JsonArray();
                for (int i = sent == null ? -1 : sent.size() - 1 - call.args.getAsJsonArray().get(1).getAsInt(); i >= 0; i--) {
                    JsonObject message = sent.get(i).getAsJsonObject();
                    JsonObject root = new JsonObject();
                    for (String field : new String[]{"rootId", "content", "createTimeFormat", "otherInfoMap"}) {
                        root.add(field, message.get(field));
                    }
                    root.addProperty("massType", message.has("massType") ? message.get("massType").getAsInt() : 1);
                    root.addProperty("sendNumber", message.getAsJsonArray("mpiIds").size());
                    root.addProperty("tips", delivery(message).get("success").getAsInt() + "/" + message.getAsJsonArray("mpiIds").size());
                    page.add(root);
                }
                return page;
            }
        });
        StandinServer.register("eh.massRoot", "findSendInfoByRootId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return delivery(massMessage(call.args.getAsJsonArray().get(0).getAsString()));
            }
        });
        StandinServer.register("eh.massRoot", "repeatSendMassMsg", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject root = massMessage(call.args.getAsJsonArray().get(0).getAsString());
                JsonObject message = new JsonObject();
                message.add("doctorId", root.get("doctorId"));
                message.add("content", call.args.getAsJsonArray().get(1));
                message.add("mpiIds", delivery(root).get("failed"));
                keepMassMessage(message);
                return true;
            }
        });
        StandinServer.register("ecdr.otherdocService", "uploadDocIndexs", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray docs = StandinServer.data().getAsJsonArray("docIndexes");
                String docType = null;
                for (JsonElement e : call.args.getAsJsonArray().get(0).getAsJsonArray()) {
                    JsonObject bean = e.getAsJsonObject();
                    JsonObject doc = new JsonObject();
                    doc.addProperty("docIndexId", 9001 + docs.size());
                    doc.add("mpiid", bean.get("mpiid"));
                    doc.add("docClass", bean.get("docType"));
                    doc.add("docType", bean.get("docType"));
                    // a photo is named by its type's code: its title is the type's name
                    String name = bean.get("docName").getAsString();
                    doc.addProperty("docTitle", name.equals(bean.get("docType").getAsString()) ? DOC_TYPES.get(name) : name);
                    doc.addProperty("createDate", System.currentTimeMillis());
                    // the picture the app uploaded (docContent, its fileId) under the image host: an image (1)
                    JsonElement picture = bean.get("docContent");
                    boolean named = picture != null && !picture.isJsonNull();
                    doc.addProperty("urlType", named ? 1 : 0);
                    if (named) {
                        doc.addProperty("url", "{server}files/" + picture.getAsString());
                    }
                    // made by the logged-in doctor, in his hospital and department
                    JsonObject doctor = call.doctor();
                    doc.add("doctorName", doctor.get("name"));
                    doc.add("departName", doctor.get("professionText"));
                    doc.add("createOrganText", doctor.get("organText"));
                    doc.addProperty("doctypeName", DOC_TYPES.get(bean.get("docType").getAsString()));
                    doc.add("docTypeText", doc.get("doctypeName"));
                    docs.add(doc);
                    docType = bean.get("docType").getAsString();
                }
                return Integer.parseInt(docType);
            }
        });
        // (reportId, type, mobile, platform): a report of a patient's record; the seed's are 体检报告
        // (type 3, by phyId), with the patient's age at the exam
        StandinServer.register("ecdr.otherdocService", "getReportDetail", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject exam = args.get(1).getAsInt() == 3 ? StandinServer.find("physicalExams", "phyId", args.get(0).getAsInt()) : null;
                if (exam == null) {
                    throw new RpcException(404, "报告不存在");
                }
                JsonObject report = exam.deepCopy();
                JsonObject patient = StandinServer.find("patients", "mpiId", exam.get("mpiId").getAsString());
                report.addProperty("patientAge", java.time.Period.between(java.time.LocalDate.parse(patient.get("birthday").getAsString()),
                        java.time.LocalDate.parse(exam.get("examDate").getAsString())).getYears() + "岁");
                return report;
            }
        });
        StandinServer.register("ecdr.otherdocService", "findDocIndexs", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray docs = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("docIndexes")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.get("mpiid").getAsString().equals(args.get(0).getAsString())
                            && (args.get(1).isJsonNull() || d.get("docClass").getAsString().equals(args.get(1).getAsString()))) {
                        // a picture's address "{server}..." on this server
                        if (d.has("url")) {
                            d = d.deepCopy();
                            d.addProperty("url", StandinServer.onThisServer(d.get("url").getAsString()));
                        }
                        docs.add(d);
                    }
                }
                return docs;
            }
        });
    }

    static {
        StandinServer.register("pm.followQueryService", "getTypeCount", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject counts = new JsonObject();
                counts.addProperty("followPatient", schedules(args.get(0).getAsString(), args.get(1).getAsString(), 1).size());
                counts.addProperty("preVisitPatient", schedules(args.get(0).getAsString(), args.get(1).getAsString(), 2).size());
                counts.addProperty("visitPatient", schedules(args.get(0).getAsString(), args.get(1).getAsString(), 3).size());
                return counts;
            }
        });
        StandinServer.register("pm.followQueryService", "queryModuleList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray modules = new JsonArray();
                for (JsonElement e : schedules(args.get(0).getAsString(), args.get(1).getAsString(), args.get(2).getAsInt())) {
                    if (!modules.contains(e.getAsJsonObject().get("moduleId"))) {
                        modules.add(e.getAsJsonObject().get("moduleId"));
                    }
                }
                return modules;
            }
        });
        // the page starts in the module asked for (0: the first) at the offset, and runs on into the next modules
        StandinServer.register("pm.followQueryService", "findDatePatientWithType", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray rows = schedules(args.get(0).getAsString(), args.get(1).getAsString(), args.get(4).getAsInt());
                int start = 0;
                while (args.get(2).getAsInt() != 0 && start < rows.size() && rows.get(start).getAsJsonObject().get("moduleId").getAsInt() != args.get(2).getAsInt()) {
                    start++;
                }
                JsonArray page = new JsonArray();
                for (int i = start + args.get(5).getAsInt(); i < rows.size() && page.size() < args.get(6).getAsInt(); i++) {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    int inModule = 0;
                    for (JsonElement e : rows) {
                        inModule += e.getAsJsonObject().get("moduleId").equals(row.get("moduleId")) ? 1 : 0;
                    }
                    row.addProperty("moduleCount", String.valueOf(inModule));
                    page.add(row);
                }
                return page;
            }
        });
        // groups 1 (manual), 2 (pre-diagnosis), 3 (visit); a page starts in the group asked for at the index
        StandinServer.register("pm.followQueryService", "findFollowPatientByDate", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String[] names = {"manual", "pre", "visit"};
                int left = args.get(5).getAsInt();
                JsonObject answer = new JsonObject();
                for (int type = 1; type <= 3; type++) {
                    JsonArray rows = schedules(args.get(0).getAsString(), args.get(1).getAsString(), type);
                    JsonArray data = new JsonArray();
                    for (int i = type == args.get(2).getAsInt() ? args.get(4).getAsInt() : 0; type >= args.get(2).getAsInt() && i < rows.size() && left > 0; i++, left--) {
                        JsonObject bean = new JsonObject();
                        bean.add("patient", StandinServer.find("patients", "mpiId", rows.get(i).getAsJsonObject().get("mpiId").getAsString()));
                        data.add(bean);
                    }
                    answer.addProperty(names[type - 1] + "Count", rows.size());
                    answer.add(names[type - 1] + "Data", data);
                }
                return answer;
            }
        });
        // DoctorSendMsgFollowup's fields in order: doctorId, uuid, toChatUsername, msgType, json
        StandinServer.register("pm.followChatService", "doctorSendMessage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject message = new JsonObject();
                message.add("doctorId", args.get(0));
                message.add("uuid", args.get(1));
                message.add("sessionId", args.get(2));
                message.add("msgType", args.get(3));
                message.add("json", args.get(4));
                message.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                kept("followMessages").add(message);
                return true;
            }
        });
        StandinServer.register("pm.followChatService", "updateDoctorHasRead", new Handler() {
            @Override
            public Object handle(Call call) {
                return true;
            }
        });
        // a chat without its own trigger is open for free questions (hasEndStatus 1)
        StandinServer.register("pm.followChatService", "getFollowChatTrigger", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject asked = call.args.getAsJsonArray().get(0).getAsJsonObject();
                kept("followChatTriggers");
                JsonObject trigger = StandinServer.find("followChatTriggers", "sessionId", asked.get("sessionId").getAsString());
                if (trigger == null) {
                    trigger = asked;
                    trigger.addProperty("hasEndStatus", 1);
                }
                return trigger;
            }
        });
        // (requestMode, sessionId, index, limit): the chat's latest messages the doctor sent, oldest first
        StandinServer.register("pm.followChatService", "findLatestChatMessage", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray sent = new JsonArray();
                for (JsonElement e : kept("followMessages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("sessionId").getAsString().equals(args.get(1).getAsString())) {
                        JsonObject bean = new JsonObject();
                        bean.add("uuid", m.get("uuid"));
                        bean.add("sessionID", m.get("sessionId"));
                        bean.addProperty("type", Integer.parseInt(m.get("msgType").getAsString()));
                        bean.add("content", m.get("json"));
                        bean.add("serverTime", m.get("time"));
                        bean.add("senderId", m.get("doctorId"));
                        bean.addProperty("senderRole", "doctor");
                        sent.add(bean);
                    }
                }
                JsonArray latest = new JsonArray();
                for (int i = Math.max(0, sent.size() - args.get(3).getAsInt() - args.get(2).getAsInt()); i < sent.size() - args.get(2).getAsInt(); i++) {
                    latest.add(sent.get(i));
                }
                JsonObject answer = new JsonObject();
                answer.add("data", latest);
                return answer;
            }
        });
        // (sessionId, doctorId): a follow-up chat ("follow_<doctorId>_<mpiId>") has its patient and its doctor
        StandinServer.register("pm.followChatService", "getFollowGroupMembers", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String[] session = call.args.getAsJsonArray().get(0).getAsString().split("_", 3);
                JsonObject patient = session.length == 3 ? StandinServer.find("patients", "mpiId", session[2]) : null;
                JsonObject doctor = session.length == 3 ? StandinServer.find("doctors", "doctorId", session[1]) : null;
                if (patient == null || doctor == null) {
                    throw new RpcException(404, "群聊不存在");
                }
                JsonObject members = new JsonObject();
                JsonArray patients = new JsonArray();
                patients.add(withTexts(patient));
                JsonArray doctors = new JsonArray();
                doctors.add(doctor);
                members.add("patient", patients);
                members.add("member", new JsonArray());
                members.add("doctor", doctors);
                members.add("nurse", new JsonArray());
                return members;
            }
        });
        // (sessionId ""): the default follow-up chat setting of the doctor and of each team he is in
        StandinServer.register("pm.followChatService", "getFollowChatTriggerList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject doctor = call.doctor();
                java.util.List<JsonObject> owners = new java.util.ArrayList<>();
                owners.add(doctor);
                for (JsonElement e : StandinServer.data().getAsJsonArray("teamMembers")) {
                    if (e.getAsJsonObject().get("memberId").equals(doctor.get("doctorId"))) {
                        owners.add(StandinServer.find("doctors", "doctorId", e.getAsJsonObject().get("doctorId").getAsInt()));
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject owner : owners) {
                    JsonObject trigger = null;
                    for (JsonElement e : kept("followChatTriggers")) {
                        JsonObject t = e.getAsJsonObject();
                        if (t.get("sessionId").getAsString().isEmpty() && t.has("doctorId") && t.get("doctorId").equals(owner.get("doctorId"))) {
                            trigger = t;
                        }
                    }
                    if (trigger == null) {
                        trigger = new JsonObject();
                        trigger.add("doctorId", owner.get("doctorId"));
                        trigger.addProperty("sessionId", "");
                        trigger.addProperty("hasEndStatus", 1);
                    }
                    JsonObject info = new JsonObject();
                    info.add("followChatTrigger", trigger);
                    // the doctor's own setting is named 个人, as the settings screen tells it from a team's
                    info.add("name", owner == doctor ? new JsonPrimitive("个人") : owner.get("name"));
                    info.addProperty("role", owner == doctor ? 1 : 2);
                    list.add(info);
                }
                return list;
            }
        });
        // (sessionId): the doctor closed the chat's "follow-up ended" notice
        StandinServer.register("pm.followChatService", "closeHasEnd", new Handler() {
            @Override
            public Object handle(Call call) {
                return true;
            }
        });
        StandinServer.register("pm.followChatService", "addorUpdateFollowChatTrigger", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject trigger = call.args.getAsJsonArray().get(0).getAsJsonObject();
                kept("followChatTriggers").remove(StandinServer.find("followChatTriggers", "sessionId", trigger.get("sessionId").getAsString()));
                kept("followChatTriggers").add(trigger);
                return true;
            }
        });
        // (the patient's mobile): the call bridge rings the doctor's phone, then the patient's, and
        // answers the id of the call it placed
        StandinServer.register("pm.followThirdService", "doctorCallthird", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonElement mobile = call.args.getAsJsonArray().get(0);
                if (mobile.isJsonNull() || mobile.getAsString().isEmpty()) {
                    throw new RpcException(609, "号码为空，无法呼叫");
                }
                return java.util.UUID.randomUUID().toString();
            }
        });
        // (the call: mpiId, or patientName and patientMobile; chatDoctor, chatDoctorOrgan,
        // chatDoctorDepart, message (the form's assessId), assessWay, teamId): kept with the time
        StandinServer.register("pm.followChatService", "saveFollowPhoneChat", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject chat = call.args.getAsJsonArray().get(0).getAsJsonObject().deepCopy();
                chat.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                kept("followPhoneChats").add(chat);
                return true;
            }
        });
    }

    // The doctor's patients as the relation services list them: each row the patient with the
    // relation id of the doctor's (or team's) follow, his age and the names of the doctor's labels
    // it is in; pages of the rows asked for.
    static {
        // (doctorId, start): all the doctor's patients
        StandinServer.register("pm.relationDoctor", "findAllRelationPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(rows(args.get(0).getAsString(), ALL, null), args.get(1).getAsInt(), 10);
            }
        });
        // (doctorId, flag, start, limit): the recently scanned patients (none kept here) and the others
        StandinServer.register("pm.relationDoctor", "findAllPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject found = new JsonObject();
                found.add("scancode", new JsonArray());
                found.add("other", page(rows(args.get(0).getAsString(), ALL, null), args.get(2).getAsInt(), args.get(3).getAsInt()));
                return found;
            }
        });
        // (doctorId, labelName, start)
        StandinServer.register("pm.relationDoctor", "findPatientsByLabel", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(rows(args.get(0).getAsString(), LABEL, args.get(1).getAsString()), args.get(2).getAsInt(), 10);
            }
        });
        // (doctorId, tagName, start), the label lists of the transfer screens
        for (String method : new String[]{"findAllPatientsByLabelName", "findRelationPatientsByLabelName"}) {
            StandinServer.register("pm.relationDoctor", method, new Handler() {
                @Override
                public Object handle(Call call) {
                    JsonArray args = call.args.getAsJsonArray();
                    return page(rows(args.get(0).getAsString(), LABEL, args.get(1).getAsString()), args.get(2).getAsInt(), 10);
                }
            });
        }
        // (doctorId, start, limit): the patients in none of the doctor's labels
        StandinServer.register("pm.relationDoctor", "findScanCodePatients", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(rows(args.get(0).getAsString(), UNLABELLED, null), args.get(1).getAsInt(), args.get(2).getAsInt());
            }
        });
        StandinServer.register("pm.relationDoctor", "findPatientList", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(rows(args.get(0).getAsString(), UNLABELLED, null), args.get(1).getAsInt(), args.get(2).getAsInt());
            }
        });
        // (doctorId, start): their number
        StandinServer.register("pm.relationDoctor", "findNotAddLabelPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                return rows(call.args.getAsJsonArray().get(0).getAsString(), UNLABELLED, null).size();
            }
        });
        // (doctorId, start): the signed patients
        StandinServer.register("pm.relationDoctor", "findGroupPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                return page(rows(args.get(0).getAsString(), SIGNED, null), args.get(1).getAsInt(), 10);
            }
        });
        // (doctorId, name, start, limit): the patients who bought one of the doctor's service packs
        StandinServer.register("pm.relationDoctor", "findAllConcernedPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray found = new JsonArray();
                String name = args.get(1).isJsonNull() ? "" : args.get(1).getAsString();
                for (JsonElement e : rows(args.get(0).getAsString(), PACK, null)) {
                    if (e.getAsJsonObject().get("patientName").getAsString().contains(name)) {
                        found.add(e);
                    }
                }
                return page(found, args.get(2).getAsInt(), args.get(3).getAsInt());
            }
        });
        StandinServer.register("pm.relationDoctor", "findBondPatients", new Handler() {
            @Override
            public Object handle(Call call) {
                return rows(call.args.getAsJsonArray().get(0).getAsString(), ALL, null);
            }
        });
        // (doctorId, name, idCard, mobile): a part of the name, or the whole ID number or mobile
        StandinServer.register("pm.relationDoctor", "searchPatientsByMultiField", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray found = new JsonArray();
                for (JsonElement e : rows(args.get(0).getAsString(), ALL, null)) {
                    JsonObject p = e.getAsJsonObject();
                    if (matches(p, "patientName", args.get(1), true) || matches(p, "certificate", args.get(2), false)
                            || matches(p, "mobile", args.get(3), false)) {
                        found.add(p);
                    }
                }
                return found;
            }
        });
        // (doctorId, start, name): a page of ten of the doctor's patients in no label (未分组患者's
        // search) or signed (签约患者's), with a part of the name
        String[][] searches = {{"searchPatientsByKeyword", UNLABELLED}, {"searchPatientsWithPage", SIGNED}};
        for (final String[] search : searches) {
            StandinServer.register("pm.relationDoctor", search[0], new Handler() {
                @Override
                public Object handle(Call call) {
                    JsonArray args = call.args.getAsJsonArray();
                    JsonArray found = new JsonArray();
                    for (JsonElement e : rows(args.get(0).getAsString(), search[1], null)) {
                        if (matches(e.getAsJsonObject(), "patientName", args.get(2), true)) {
                            found.add(e);
                        }
                    }
                    return page(found, args.get(1).getAsInt(), 10);
                }
            });
        }
        // the counts: (doctorId, limit), and (doctorId, label, limit) for a label
        String[][] counts = {{"getAllPatientNumByDoctorId", ALL}, {"getAllPatientNumByDoctorIdForTeam", ALL},
                {"getSignPatientNumByDoctorId", SIGNED}, {"getServicePackPatientNum", PACK}, {"getPatientNumByLabelAndDoctorId", LABEL}};
        for (final String[] count : counts) {
            StandinServer.register("pm.relationDoctor", count[0], new Handler() {
                @Override
                public Object handle(Call call) {
                    JsonArray args = call.args.getAsJsonArray();
                    return rows(args.get(0).getAsString(), count[1], count[1].equals(LABEL) ? args.get(1).getAsString() : null).size();
                }
            });
        }
        // (doctorId, relationPatientId, start, limit): the doctor's labels the patient is in
        StandinServer.register("pm.relationDoctor", "getLabelListForPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject patient = byRelationId(args.get(1).getAsInt());
                JsonArray list = new JsonArray();
                for (JsonElement e : labels()) {
                    JsonObject label = e.getAsJsonObject();
                    if (patient != null && label.get("doctorId").getAsString().equals(args.get(0).getAsString())
                            && label.getAsJsonArray("mpiIds").contains(patient.get("mpiId"))) {
                        list.add(labelInfo(label));
                    }
                }
                JsonObject group = new JsonObject();
                group.addProperty("count", list.size());
                group.addProperty("labelCount", list.size());
                group.add("list", page(list, args.get(2).getAsInt(), args.get(3).getAsInt()));
                return group;
            }
        });
        // the doctor's label names
        StandinServer.register("pm.doctorLabelService", "findLabelByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray names = new JsonArray();
                for (JsonElement e : labels()) {
                    if (e.getAsJsonObject().get("doctorId").getAsString().equals(call.args.getAsJsonArray().get(0).getAsString())) {
                        names.add(e.getAsJsonObject().get("labelName"));
                    }
                }
                return names;
            }
        });
        // (doctorId, keyword, searchType, start, limit): patients whose name has the keyword
        // (type 1), labels whose name has it (type 2), or both (0), answered with the type found
        StandinServer.register("pm.doctorLabelService", "getPatientAndLabel", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(0).getAsString();
                String keyword = args.get(1).getAsString();
                int type = args.get(2).getAsInt();
                JsonArray patients = new JsonArray();
                for (JsonElement e : rows(doctorId, ALL, null)) {
                    if (type != 2 && matches(e.getAsJsonObject(), "patientName", args.get(1), true)) {
                        patients.add(e);
                    }
                }
                JsonArray found = new JsonArray();
                for (JsonElement e : labels()) {
                    JsonObject label = e.getAsJsonObject();
                    if (type != 1 && label.get("doctorId").getAsString().equals(doctorId) && label.get("labelName").getAsString().contains(keyword)) {
                        found.add(labelInfo(label));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("type", type != 0 ? type : patients.size() > 0 ? 1 : 2);
                answer.add("patientList", page(patients, args.get(3).getAsInt(), args.get(4).getAsInt()));
                answer.add("labelList", page(found, args.get(3).getAsInt(), args.get(4).getAsInt()));
                return answer;
            }
        });
        // (doctorId): [name, number of patients] of each label
        StandinServer.register("pm.relationLabel", "findRelationLabelByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray found = new JsonArray();
                for (JsonElement e : labels()) {
                    JsonObject label = e.getAsJsonObject();
                    if (label.get("doctorId").getAsString().equals(call.args.getAsJsonArray().get(0).getAsString())) {
                        JsonArray pair = new JsonArray();
                        pair.add(label.get("labelName"));
                        pair.add(label.getAsJsonArray("mpiIds").size());
                        found.add(pair);
                    }
                }
                return found;
            }
        });
        // (all, doctorId, type, labelNames, mpiIds): the patients (or all of the list type but
        // those) put into the labels
        StandinServer.register("pm.relationLabel", "batchSaveLabelFullSupport", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(1).getAsString();
                relabel(doctorId, chosen(doctorId, args.get(0).getAsBoolean(), args.get(2).getAsInt(), null, args.get(4), false),
                        new JsonArray(), args.get(3).getAsJsonArray());
                return success();
            }
        });
        // (all, doctorId, type, labelName, labelNames, mpiIds)
        StandinServer.register("pm.relationLabel", "batchSaveLabelFullSupportMore", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(1).getAsString();
                relabel(doctorId, chosen(doctorId, args.get(0).getAsBoolean(), args.get(2).getAsInt(), args.get(3).getAsString(), args.get(5), false),
                        new JsonArray(), args.get(4).getAsJsonArray());
                return success();
            }
        });
        // (doctorId, labelNames, [{allFlag, type, labelName, selectedList} ...]): with allFlag the list type but those picked
        StandinServer.register("pm.relationLabel", "batchSaveLabelFullSupportMoreAll", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(0).getAsString();
                java.util.Set<String> mpiIds = new java.util.LinkedHashSet<>();
                for (JsonElement e : args.get(2).getAsJsonArray()) {
                    JsonObject bean = e.getAsJsonObject();
                    boolean all = bean.has("allFlag") && bean.get("allFlag").getAsBoolean();
                    String label = bean.has("labelName") && !bean.get("labelName").isJsonNull() ? bean.get("labelName").getAsString() : null;
                    mpiIds.addAll(chosen(doctorId, all, bean.get("type").getAsInt(), label, bean.get("selectedList"), false));
                }
                relabel(doctorId, mpiIds, new JsonArray(), args.get(1).getAsJsonArray());
                return success();
            }
        });
        // (all, doctorId, type, tagName, oldLabels, newLabels, relationPatientIds): the labels
        // dropped from the old ones are taken off, the new ones put on
        StandinServer.register("pm.relationLabel", "batchUpdateLabel", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(1).getAsString();
                String tagName = args.get(3).isJsonNull() ? null : args.get(3).getAsString();
                relabel(doctorId, chosen(doctorId, args.get(0).getAsBoolean(), args.get(2).getAsInt(), tagName, args.get(6), true),
                        args.get(4).getAsJsonArray(), args.get(5).getAsJsonArray());
                return success();
            }
        });
        // (all, doctorId, type, tagName, relationPatientIds): the labels all the patients share
        StandinServer.register("pm.relationLabel", "querySameLabel", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(1).getAsString();
                java.util.Set<String> mpiIds = chosen(doctorId, args.get(0).getAsBoolean(), args.get(2).getAsInt(),
                        args.get(3).isJsonNull() ? null : args.get(3).getAsString(), args.get(4), true);
                JsonArray same = new JsonArray();
                for (JsonElement e : labels()) {
                    JsonObject label = e.getAsJsonObject();
                    boolean all = !mpiIds.isEmpty() && label.get("doctorId").getAsString().equals(doctorId);
                    for (String mpiId : mpiIds) {
                        all &= label.getAsJsonArray("mpiIds").contains(new JsonPrimitive(mpiId));
                    }
                    if (all) {
                        same.add(label.get("labelName"));
                    }
                }
                return same;
            }
        });
        // (relationPatientId, labelName): the patient taken out of the label
        StandinServer.register("pm.relationLabel", "deleteRelationLabelById", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject patient = byRelationId(args.get(0).getAsInt());
                if (patient == null) {
                    throw new RpcException(404, "患者不存在");
                }
                JsonArray names = new JsonArray();
                names.add(args.get(1));
                // the label of that name of the follow's owner: the caller or a team he is a member of
                String caller = call.doctor().get("doctorId").getAsString();
                String owner = follower(patient, args.get(0).getAsInt());
                if (owner == null || !owner.equals(caller) && !memberOf(caller, owner)) {
                    throw new RpcException(609, "该患者不是您的关注患者");
                }
                relabel(owner, java.util.Collections.singleton(patient.get("mpiId").getAsString()), names, new JsonArray());
                return "success";
            }
        });
        // (mpiId, doctorId, note)
        StandinServer.register("pm.relationPatient", "updateNote", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject patient = StandinServer.find("patients", "mpiId", args.get(0).getAsString());
                if (patient == null || !follows(patient, args.get(1).getAsString())) {
                    throw new RpcException(609, "该患者不是您的关注患者");
                }
                patient.add("note", args.get(2));
                return true;
            }
        });
        // (relationDoctor {mpiId, doctorId}, labelNames): follows the patient and puts it into the labels
        StandinServer.register("pm.relationPatient", "focuseOnThePatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject relation = args.get(0).getAsJsonObject();
                relate(relation);
                relabel(relation.get("doctorId").getAsString(), java.util.Collections.singleton(relation.get("mpiId").getAsString()),
                        new JsonArray(), args.get(1).isJsonNull() ? new JsonArray() : args.get(1).getAsJsonArray());
                return true;
            }
        });
        // (bussType, mpiId): complete when the patient has an ID number
        StandinServer.register("eh.requireFileldService", "patientIsComPletelyByMpiId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject patient = StandinServer.find("patients", "mpiId", call.args.getAsJsonArray().get(1).getAsString());
                if (patient == null) {
                    throw new RpcException(404, "患者不存在");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("completely", patient.has("certificate") && !patient.get("certificate").getAsString().isEmpty());
                return answer;
            }
        });
        // (patient, organId, doctorId): the patient saved with what the doctor's form edits (found by
        // mpiId, else by ID number, else new; an ID number belongs to one patient, code 609); the
        // patient's status, and its certificate type where the form sent none (0), stay as kept
        final Handler saveForDoctor = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                synchronized (StandinServer.class) {
                    JsonObject patient = posted.has("mpiId") && !posted.get("mpiId").isJsonNull()
                            ? StandinServer.find("patients", "mpiId", posted.get("mpiId").getAsString()) : null;
                    JsonObject holder = posted.has("certificate") && !posted.get("certificate").isJsonNull()
                            ? StandinServer.find("patients", "certificate", posted.get("certificate").getAsString()) : null;
                    if (patient == null) {
                        patient = holder;
                    } else if (holder != null && holder != patient) {
                        throw new RpcException(609, "该证件号已被使用");
                    }
                    if (patient == null) {
                        patient = add(new JsonObject());
                    }
                    for (String field : new String[]{"patientName", "certificate", "certificateType", "cardId", "mobile", "patientSex", "birthday", "patientType", "patientTypeText", "healthCards"}) {
                        JsonElement value = posted.get(field);
                        if (value != null && !value.isJsonNull() && !(field.equals("certificateType") && value.getAsInt() == 0)) {
                            patient.add(field, value);
                        }
                    }
                    return patient;
                }
            }
        };
        StandinServer.register("eh.patientService", "saveOrUpdatePatientInfo4Doctor", saveForDoctor);
        // (patient, source): the kept patient (found by mpiId) updated with what the confirmation
        // form edits, as the doctor's save keeps it
        StandinServer.register("basic.patientService", "updatePatient", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject posted = call.args.getAsJsonArray().get(0).getAsJsonObject();
                if (StandinServer.find("patients", "mpiId", posted.get("mpiId").getAsString()) == null) {
                    throw new RpcException(404, "患者不存在");
                }
                return saveForDoctor.handle(call);
            }
        });
        // (doctorId, type, start, limit): patients who are not the doctor's yet; those who had a
        // consultation or a transfer with the doctor, with those businesses (no patient follows a
        // doctor on this server, so none is listed as following); each item's tag is empty, the
        // app's section rows alone carry one
        StandinServer.register("eh.patientService", "findPossibleKnowPatient", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                String doctorId = args.get(0).getAsString();
                JsonArray business = new JsonArray();
                for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonArray busList = new JsonArray();
                    for (JsonElement c : StandinServer.data().getAsJsonArray("consults")) {
                        JsonObject consult = c.getAsJsonObject();
                        if (consult.get("requestMpi").equals(p.get("mpiId")) && consult.get("exeDoctor").getAsString().equals(doctorId)) {
                            busList.add(business(3, "咨询", consult.get("requestTime"), consult.get("leaveMess")));
                        }
                    }
                    for (JsonElement t : StandinServer.data().getAsJsonArray("transfers")) {
                        JsonObject transfer = t.getAsJsonObject();
                        if (transfer.get("mpiId").equals(p.get("mpiId")) && transfer.get("targetDoctor").getAsString().equals(doctorId)) {
                            busList.add(business(1, "转诊", transfer.get("requestTime"), transfer.get("patientCondition")));
                        }
                    }
                    if (!follows(p, doctorId) && busList.size() > 0) {
                        JsonObject item = new JsonObject();
                        item.add("patientInfo", withTexts(p));
                        item.addProperty("tag", "");
                        item.add("busList", busList);
                        item.add("otherDocIds", new JsonArray());
                        business.add(item);
                    }
                }
                JsonObject found = new JsonObject();
                found.add("concernList", new JsonArray());
                found.add("businessList", page(business, args.get(2).getAsInt(), args.get(3).getAsInt()));
                return found;
            }
        });
        // the patient type dictionary, a resource path: {items: [{key, text, properties}]}
        StandinServer.registerRest("eh.mpi.dictionary.PatientType.dic", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject body = new JsonObject();
                body.add("items", StandinServer.data().get("patientTypes"));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.addProperty("msg", "");
                answer.add("body", body);
                return answer;
            }
        });
    }

    /** Whether the doctor is a member of the team (by its team doctor's id). */
    private static boolean memberOf(String doctorId, String teamId) {
        for (JsonElement e : StandinServer.data().getAsJsonArray("teamMembers")) {
            JsonObject member = e.getAsJsonObject();
            if (member.get("doctorId").getAsString().equals(teamId) && member.get("memberId").getAsString().equals(doctorId)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the doctor (or team) follows the patient: his first doctor ("doctorId") or one who followed him since ("addedDoctorIds"). */
    static boolean follows(JsonObject patient, String doctorId) {
        if (patient.has("doctorId") && patient.get("doctorId").getAsString().equals(doctorId)) {
            return true;
        }
        for (JsonElement id : patient.has("addedDoctorIds") ? patient.getAsJsonArray("addedDoctorIds") : new JsonArray()) {
            if (id.getAsString().equals(doctorId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The relation id of the doctor's (or team's) follow of a patient, one for each follow: the
     * patient's place in the data, from 1, and FOLLOWS times the follow's place among those who
     * follow him (0 his first doctor, then "addedDoctorIds" in turn); 0 when he does not follow him.
     */
    private static int relationId(JsonObject patient, String doctorId) {
        JsonArray patients = StandinServer.data().getAsJsonArray("patients");
        int place = 0;
        for (int i = 0; i < patients.size(); i++) {
            if (patients.get(i) == patient) {
                place = i + 1;
            }
        }
        int followers = patient.has("addedDoctorIds") ? patient.getAsJsonArray("addedDoctorIds").size() : 0;
        for (int k = 0; place > 0 && k <= followers; k++) {
            if (doctorId.equals(follower(patient, k * FOLLOWS + place))) {
                return k * FOLLOWS + place;
            }
        }
        return 0;
    }

    private static JsonObject byRelationId(int id) {
        JsonArray patients = StandinServer.data().getAsJsonArray("patients");
        int place = id % FOLLOWS;
        return id > 0 && place > 0 && place <= patients.size() ? patients.get(place - 1).getAsJsonObject() : null;
    }

    /** The doctor (or team) whose follow of the patient the relation id names; null when none. */
    private static String follower(JsonObject patient, int id) {
        JsonArray added = patient.has("addedDoctorIds") ? patient.getAsJsonArray("addedDoctorIds") : new JsonArray();
        int k = id / FOLLOWS;
        if (k == 0) {
            return patient.has("doctorId") ? patient.get("doctorId").getAsString() : null;
        }
        return k <= added.size() ? added.get(k - 1).getAsString() : null;
    }

    /** The names of the doctor's labels the patient is in. */
    private static JsonArray labelNames(String doctorId, JsonElement mpiId) {
        JsonArray names = new JsonArray();
        for (JsonElement e : labels()) {
            JsonObject label = e.getAsJsonObject();
            if (label.get("doctorId").getAsString().equals(doctorId) && label.getAsJsonArray("mpiIds").contains(mpiId)) {
                names.add(label.get("labelName"));
            }
        }
        return names;
    }

    private static boolean inPack(String doctorId, JsonElement mpiId) {
        JsonArray orders = StandinServer.data().getAsJsonArray("packOrders");
        for (JsonElement e : orders == null ? new JsonArray() : orders) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("doctorId").getAsString().equals(doctorId) && order.get("patientId").equals(mpiId)) {
                return true;
            }
        }
        return false;
    }

    /** The doctor's patients of a kind (all, signed, in no label, in a label, with a pack), as list rows. */
    private static JsonArray rows(String doctorId, String kind, String labelName) {
        JsonArray found = new JsonArray();
        for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (!follows(p, doctorId)) {
                continue;
            }
            JsonArray names = labelNames(doctorId, p.get("mpiId"));
            boolean wanted = kind.equals(ALL)
                    || kind.equals(SIGNED) && p.has("signFlag") && p.get("signFlag").getAsBoolean()
                    || kind.equals(UNLABELLED) && names.size() == 0
                    || kind.equals(LABEL) && names.contains(new JsonPrimitive(String.valueOf(labelName)))
                    || kind.equals(PACK) && inPack(doctorId, p.get("mpiId"));
            if (wanted) {
                JsonObject row = TransferServices.withAge(withTexts(p));
                row.addProperty("relationPatientId", relationId(p, doctorId));
                row.add("labelNames", names);
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject business(int type, String name, JsonElement date, JsonElement condition) {
        JsonObject item = new JsonObject();
        item.addProperty("busType", type);
        item.addProperty("busName", name);
        item.add("requestDate", date);
        item.add("patientCondition", condition);
        return item;
    }

    /** A copy of the patient with the texts the server adds to its codes (sex, patient type; self-paying when none). */
    private static JsonObject withTexts(JsonObject patient) {
        JsonObject copy = patient.deepCopy();
        if (patient.has("patientSex")) {
            copy.addProperty("patientSexText", "1".equals(patient.get("patientSex").getAsString()) ? "男" : "女");
        }
        String type = patient.has("patientType") ? patient.get("patientType").getAsString() : "1";
        for (JsonElement e : StandinServer.data().getAsJsonArray("patientTypes")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(type)) {
                copy.addProperty("patientType", type);
                copy.add("patientTypeText", e.getAsJsonObject().get("text"));
            }
        }
        return copy;
    }

    static JsonArray page(JsonArray rows, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < rows.size() && page.size() < limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** A field holding the value (or, for a part, having it); an empty or missing value matches nothing. */
    private static boolean matches(JsonObject p, String field, JsonElement value, boolean part) {
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty() || !p.has(field)) {
            return false;
        }
        return part ? p.get(field).getAsString().contains(value.getAsString()) : p.get(field).getAsString().equals(value.getAsString());
    }

    /** A group of the doctor's patients that every doctor has (all, signed, in no label, with a pack). */
    private static JsonObject fixedGroup(String name, int type, int num) {
        JsonObject info = new JsonObject();
        info.addProperty("labelName", name);
        info.addProperty("type", type);
        info.addProperty("num", String.valueOf(num));
        return info;
    }

    private static JsonObject labelInfo(JsonObject label) {
        JsonObject info = new JsonObject();
        info.add("labelId", label.get("labelId"));
        info.add("labelName", label.get("labelName"));
        info.addProperty("num", String.valueOf(label.getAsJsonArray("mpiIds").size()));
        info.addProperty("type", 3);
        return info;
    }

    /**
     * The mpiIds a batch acts on: the ids given (mpiIds, or relation ids), or with all, every
     * patient of the list type (0 all, 1 signed, 2 in no label, 3 the label, 4 with a pack) but those.
     */
    private static java.util.Set<String> chosen(String doctorId, boolean all, int type, String labelName, JsonElement ids, boolean relationIds) {
        java.util.Set<String> given = new java.util.LinkedHashSet<>();
        for (JsonElement id : ids == null || ids.isJsonNull() ? new JsonArray() : ids.getAsJsonArray()) {
            JsonObject patient = relationIds ? byRelationId(id.getAsInt()) : StandinServer.find("patients", "mpiId", id.getAsString());
            if (patient != null) {
                given.add(patient.get("mpiId").getAsString());
            }
        }
        if (!all) {
            return given;
        }
        String[] kinds = {ALL, SIGNED, UNLABELLED, LABEL, PACK};
        java.util.Set<String> chosen = new java.util.LinkedHashSet<>();
        for (JsonElement e : rows(doctorId, kinds[Math.max(0, Math.min(4, type))], labelName)) {
            String mpiId = e.getAsJsonObject().get("mpiId").getAsString();
            if (!given.contains(mpiId)) {
                chosen.add(mpiId);
            }
        }
        return chosen;
    }

    /** Takes the patients out of the labels dropped and puts them into the added ones (made when new). */
    private static synchronized void relabel(String doctorId, java.util.Collection<String> mpiIds, JsonArray from, JsonArray to) {
        for (JsonElement name : from) {
            JsonObject label = findLabel(doctorId, name.getAsString());
            if (label != null && !to.contains(name)) {
                for (String mpiId : mpiIds) {
                    label.getAsJsonArray("mpiIds").remove(new JsonPrimitive(mpiId));
                }
            }
        }
        for (JsonElement name : to) {
            JsonObject label = findLabel(doctorId, name.getAsString());
            if (label == null) {
                label = new JsonObject();
                label.addProperty("labelId", "l" + (labels().size() + 1) + "-" + System.nanoTime() % 100000);
                label.addProperty("doctorId", doctorId);
                label.add("labelName", name);
                label.add("mpiIds", new JsonArray());
                labels().add(label);
            }
            for (String mpiId : mpiIds) {
                if (!label.getAsJsonArray("mpiIds").contains(new JsonPrimitive(mpiId))) {
                    label.getAsJsonArray("mpiIds").add(mpiId);
                }
            }
        }
    }

    /** The answer of the label batches, which the app reads as {code: "success"}. */
    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "success");
        answer.addProperty("msg", "");
        return answer;
    }

    private static synchronized JsonArray readings() {
        JsonArray readings = StandinServer.data().getAsJsonArray("indicatorReadings");
        if (readings == null) {
            readings = new JsonArray();
            StandinServer.data().add("indicatorReadings", readings);
        }
        return readings;
    }

    /** The patient's readings of one indicator, oldest first. */
    private static JsonArray readings(String mpiId, int indicatorType) {
        JsonArray found = new JsonArray();
        for (JsonElement e : readings()) {
            JsonObject reading = e.getAsJsonObject();
            if (reading.get("mpiId").getAsString().equals(mpiId) && reading.get("indicatorType").getAsInt() == indicatorType) {
                found.add(reading);
            }
        }
        return found;
    }

    private PatientServices() {
    }

    /** The posted patient kept (by mpiId), saved with the fields sent; null when he is not kept. */
    private static JsonObject saveKept(JsonObject posted) {
        synchronized (StandinServer.class) {
            JsonObject patient = posted.has("mpiId") && !posted.get("mpiId").isJsonNull()
                    ? StandinServer.find("patients", "mpiId", posted.get("mpiId").getAsString()) : null;
            if (patient != null) {
                for (String field : new String[]{"patientName", "mobile", "patientSex", "birthday", "patientType", "patientTypeText", "healthCards"}) {
                    if (posted.has(field) && !posted.get(field).isJsonNull()) {
                        patient.add(field, posted.get(field));
                    }
                }
            }
            return patient;
        }
    }

    /** A new patient (an ID number belongs to one patient, code 609), numbered above the highest id kept, usable (status 1) as the seed's are. */
    private static JsonObject add(JsonObject patient) throws RpcException {
        synchronized (StandinServer.class) {
            if (patient.has("certificate") && !patient.get("certificate").isJsonNull()
                    && StandinServer.find("patients", "certificate", patient.get("certificate").getAsString()) != null) {
                throw new RpcException(609, "该证件号已被使用");
            }
            patient.addProperty("mpiId", nextMpiId());
            patient.addProperty("status", 1);
            StandinServer.data().getAsJsonArray("patients").add(patient);
            return patient;
        }
    }

    /** The id of a new patient: one above the highest "p" number kept, so that no seeded patient's id is taken again. */
    static synchronized String nextMpiId() {
        int highest = 0;
        for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
            String id = e.getAsJsonObject().get("mpiId").getAsString();
            if (id.matches("p\\d+")) {
                highest = Math.max(highest, Integer.parseInt(id.substring(1)));
            }
        }
        return String.format("p%03d", highest + 1);
    }

    /** Makes the patient one of the doctor's patients, beside those who follow him already; false when already so. */
    private static boolean relate(JsonObject relation) throws RpcException {
        JsonObject patient = StandinServer.find("patients", "mpiId", relation.get("mpiId").getAsString());
        if (patient == null) {
            throw new RpcException(404, "患者不存在");
        }
        boolean added = !follows(patient, relation.get("doctorId").getAsString());
        if (!patient.has("doctorId")) {
            patient.addProperty("doctorId", relation.get("doctorId").getAsInt());
        } else if (added) {
            if (!patient.has("addedDoctorIds")) {
                patient.add("addedDoctorIds", new JsonArray());
            }
            patient.getAsJsonArray("addedDoctorIds").add(relation.get("doctorId").getAsInt());
        }
        return added;
    }

    /**
     * The doctor's mass-send session (type 9) of the message tab, made with his first group message;
     * each message sent is its newest message.
     */
    private static void massSession(JsonObject message) {
        JsonObject data = StandinServer.data();
        int doctorId = message.get("doctorId").getAsInt();
        JsonObject mass = null;
        int last = 0;
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject session = e.getAsJsonObject();
            last = Math.max(last, session.get("sessionId").getAsInt());
            for (JsonElement m : data.getAsJsonArray("sessionMembers")) {
                JsonObject member = m.getAsJsonObject();
                if (session.get("sessionType").getAsInt() == 9 && member.get("sessionId").getAsInt() == session.get("sessionId").getAsInt()
                        && member.get("memberId").getAsInt() == doctorId) {
                    mass = session;
                }
            }
        }
        if (mass == null) {
            mass = new JsonObject();
            mass.addProperty("sessionId", last + 1);
            mass.addProperty("sessionType", 9);
            data.getAsJsonArray("sessions").add(mass);
            JsonObject member = new JsonObject();
            member.add("sessionId", mass.get("sessionId"));
            member.addProperty("memberId", doctorId);
            member.addProperty("memberType", 1);
            member.addProperty("sessionName", "群发消息");
            data.getAsJsonArray("sessionMembers").add(member);
        }
        JsonObject article = new JsonObject();
        article.addProperty("title", "群发消息");
        article.add("content", message.get("content"));
        JsonObject text = new JsonObject();
        text.addProperty("doctorId", String.valueOf(doctorId));
        text.add("articles", new JsonArray());
        text.getAsJsonArray("articles").add(article);
        JsonObject detail = new JsonObject();
        detail.add("sessionId", mass.get("sessionId"));
        detail.addProperty("doctorId", doctorId);
        detail.add("postTime", message.get("createTimeFormat"));
        detail.addProperty("unRead", false);
        detail.add("sessionMessage", text);
        data.getAsJsonArray("sessionDetails").add(detail);
    }

    /**
     * An article shared with patients (eh.informationService shareInformationAll: doctorId, msg, the
     * article, the lists chosen from): kept as the doctor's group message of type 2 with its article
     * as otherInfoMap, to the patients of those lists, so that 群发记录 lists it.
     */
    static void keepSharedArticle(JsonArray args) {
        java.util.Set<String> chosen = new java.util.LinkedHashSet<>();
        for (JsonElement e : args.get(3).getAsJsonArray()) {
            JsonObject list = e.getAsJsonObject();
            JsonElement label = list.get("labelName");
            chosen.addAll(chosen(args.get(0).getAsString(), list.get("allFlag").getAsBoolean(), list.get("type").getAsInt(),
                    label == null || label.isJsonNull() ? null : label.getAsString(), list.get("selectedList"), false));
        }
        JsonArray mpiIds = new JsonArray();
        for (String mpiId : chosen) {
            mpiIds.add(mpiId);
        }
        JsonObject message = new JsonObject();
        message.add("doctorId", args.get(0));
        message.addProperty("massType", 2);
        message.add("content", args.get(1));
        message.add("otherInfoMap", args.get(2));
        message.add("mpiIds", mpiIds);
        keepMassMessage(message);
    }

    /**
     * A group message the doctor sends, kept as the newest of 群发记录 (massMessages, made with the
     * first): numbered after those before it, stamped now, and shown in his mass-send session.
     */
    private static synchronized void keepMassMessage(JsonObject message) {
        JsonArray sent = kept("massMessages");
        message.addProperty("rootId", sent.size() + 1);
        message.addProperty("createTimeFormat", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        sent.add(message);
        massSession(message);
    }

    private static JsonObject massMessage(String rootId) throws RpcException {
        JsonObject message = StandinServer.find("massMessages", "rootId", rootId);
        if (message == null) {
            throw new RpcException(404, "群发记录不存在");
        }
        return message;
    }

    /** Who a message reached: a text goes to patients with a mobile number; type 3 when some failed. */
    private static JsonObject delivery(JsonObject message) {
        JsonArray failed = new JsonArray();
        StringBuilder reached = new StringBuilder();
        StringBuilder missed = new StringBuilder();
        for (JsonElement mpiId : message.getAsJsonArray("mpiIds")) {
            JsonObject patient = StandinServer.find("patients", "mpiId", mpiId.getAsString());
            boolean ok = patient != null && patient.has("mobile") && patient.get("mobile").getAsString().length() > 0;
            (ok ? reached : missed).append(ok || patient == null ? mpiId.getAsString() : patient.get("patientName").getAsString()).append(' ');
            if (!ok) {
                failed.add(mpiId);
            }
        }
        JsonObject info = new JsonObject();
        info.add("rootId", message.get("rootId"));
        info.addProperty("resultType", failed.size() > 0 ? 3 : 1);
        info.add("content", message.get("content"));
        info.addProperty("success", message.getAsJsonArray("mpiIds").size() - failed.size());
        info.addProperty("fail", failed.size());
        info.addProperty("successTips", reached.toString().trim());
        info.addProperty("failTips", missed.toString().trim());
        info.add("failed", failed);
        return info;
    }

    /** A patient's treatment plans for one indicator. */
    private static JsonArray plans(String mpiId, int indicatorType) {
        JsonArray found = new JsonArray();
        JsonArray plans = StandinServer.data().getAsJsonArray("indicatorPlans");
        for (JsonElement e : plans == null ? new JsonArray() : plans) {
            JsonObject plan = e.getAsJsonObject();
            if (mpiId.equals(plan.get("mpiId").getAsString()) && plan.get("indicatorType").getAsInt() == indicatorType) {
                found.add(plan);
            }
        }
        return found;
    }

    private static JsonArray labels() {
        JsonArray labels = StandinServer.data().getAsJsonArray("labels");
        if (labels == null) {
            labels = new JsonArray();
            StandinServer.data().add("labels", labels);
        }
        return labels;
    }

    private static JsonObject findLabel(String owner, String name) {
        for (JsonElement e : labels()) {
            JsonObject label = e.getAsJsonObject();
            if (label.get("doctorId").getAsString().equals(owner) && label.get("labelName").getAsString().equals(name)) {
                return label;
            }
        }
        return null;
    }

    /** A template as the app reads it: the module and its plans. */
    private static JsonObject model(JsonObject module) {
        JsonObject followModule = new JsonObject();
        for (String field : new String[]{"mid", "title", "planNum", "remark"}) {
            followModule.add(field, module.get(field));
        }
        JsonArray plans = new JsonArray();
        for (JsonElement e : module.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            plan.add("extraMap", extraMap(plan, "extraMap", "formInfo", "articleInfo"));
            plan.add("doctorExtraMap", extraMap(plan, "doctorExtraMap", "doctorFormInfo", "doctorArticleInfo"));
            plans.add(plan);
        }
        JsonObject model = new JsonObject();
        model.add("followModule", followModule);
        model.add("followModulePlanList", plans);
        return model;
    }

    /**
     * A plan's attachments for the patient or the doctor as the app reads them (an ExtraMap): the
     * forms and articles of its map, or else of the two lists the app writes as JSON text, and what
     * they come to: nothing, a single form, a single article, the picture asked for alone, or more.
     */
    private static JsonObject extraMap(JsonObject plan, String map, String forms, String articles) {
        JsonObject given = plan != null && plan.has(map) && plan.get(map).isJsonObject() ? plan.getAsJsonObject(map) : new JsonObject();
        JsonArray formList = given.has("formList") ? attachments(given.get("formList")) : attachments(plan == null ? null : plan.get(forms));
        JsonArray articleList = given.has("articleList") ? attachments(given.get("articleList")) : attachments(plan == null ? null : plan.get(articles));
        int image = plan != null && plan.has("needImage") && plan.get("needImage").getAsInt() == 1 ? 1 : 0;
        int count = formList.size() + articleList.size() + image;
        JsonObject extra = new JsonObject();
        extra.add("formList", formList);
        extra.add("articleList", articleList);
        extra.addProperty("needImage", image);
        extra.addProperty("nothing", count == 0);
        extra.addProperty("onlyForm", count == 1 && formList.size() == 1);
        extra.addProperty("onlyArticle", count == 1 && articleList.size() == 1);
        extra.addProperty("onlyImage", count == 1 && image == 1);
        extra.addProperty("morething", count > 1);
        return extra;
    }

    /** A list of attachments ({id, title}): as kept, or as the JSON text the app writes ("" for none). */
    private static JsonArray attachments(JsonElement list) {
        if (list == null || list.isJsonNull() || list.isJsonPrimitive() && list.getAsString().isEmpty()) {
            return new JsonArray();
        }
        return list.isJsonArray() ? list.getAsJsonArray().deepCopy() : com.google.gson.JsonParser.parseString(list.getAsString()).getAsJsonArray();
    }

    /** The doctor's plans for the patient. */
    private static JsonArray plansOf(String mpiId, String doctorId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : kept("followPlans")) {
            JsonObject plan = e.getAsJsonObject();
            if (plan.get("mpiId").getAsString().equals(mpiId) && plan.get("doctorId").getAsString().equals(doctorId)) {
                found.add(plan);
            }
        }
        return found;
    }

    /** The plan's follow-up days kept as schedules of type 1 (follow-up) of the template's module. */
    private static void schedule(JsonObject plan, JsonObject module) {
        long day = 24L * 3600 * 1000;
        long start = millis(plan.get("startDate"));
        long end = plan.has("endDate") ? millis(plan.get("endDate")) : start;
        long step = plan.has("intervalDay") ? plan.get("intervalDay").getAsInt() * day : 0;
        java.util.List<Long> dates = new java.util.ArrayList<>();
        if (plan.has("sendNow") && plan.get("sendNow").getAsInt() == 1) {
            dates.add(start);
        }
        for (long d = start + step; step > 0 && d <= end + day / 2; d += step) {
            dates.add(d);
        }
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd 09:00:00");
        for (int i = 0; i < dates.size(); i++) {
            JsonObject s = new JsonObject();
            s.add("doctorId", plan.get("doctorId"));
            s.addProperty("date", format.format(new java.util.Date(dates.get(i))));
            s.add("mpiId", plan.get("mpiId"));
            s.addProperty("type", 1);
            s.addProperty("moduleId", module == null ? 0 : module.get("mid").getAsInt());
            if (module != null) {
                s.add("moduleName", module.get("title"));
            }
            s.add("planId", plan.get("planId"));
            s.addProperty("nowStage", String.valueOf(i + 1));
            s.addProperty("allStage", String.valueOf(dates.size()));
            s.add("content", plan.get("remindContent"));
            s.addProperty("sendNow", i == 0 && dates.size() > 0 && plan.has("sendNow") && plan.get("sendNow").getAsInt() == 1 ? 1 : 0);
            StandinServer.data().getAsJsonArray("followSchedules").add(s);
        }
    }

    /** A date as the app writes it: "yyyy-MM-dd HH:mm:ss" or milliseconds. */
    private static long millis(JsonElement date) {
        if (date.getAsJsonPrimitive().isNumber()) {
            return date.getAsLong();
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date.getAsString()).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(date.getAsString(), e);
        }
    }

    /** The doctor's follow-up days of a patient, or of one plan, in date order, as the app reads a FollowSchedule. */
    private static JsonArray patientSchedules(String mpiId, String doctorId, String planId) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : followSchedules()) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("doctorId").getAsString().equals(doctorId) && (mpiId == null || s.get("mpiId").getAsString().equals(mpiId))
                    && (planId == null || s.has("planId") && s.get("planId").getAsString().equals(planId))) {
                JsonObject row = s.deepCopy();
                kept("followPlans");
                JsonObject plan = s.has("planId") ? StandinServer.find("followPlans", "planId", s.get("planId").getAsString()) : null;
                try {
                    row.addProperty("followDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.get("date").getAsString()).getTime());
                } catch (java.text.ParseException ex) {
                    throw new IllegalStateException(ex);
                }
                row.add("title", s.has("moduleName") ? s.get("moduleName") : s.get("content"));
                row.add("remindContent", s.get("content"));
                row.addProperty("planEditable", true);
                row.addProperty("scheduleStatus", s.has("scheduleStatus") ? s.get("scheduleStatus").getAsInt() : 0);
                row.addProperty("formId", "");
                row.addProperty("articleId", "");
                for (String field : new String[]{"planType", "remindPatient", "remindSelf", "remindSign", "remindHour", "doctorRemindContent"}) {
                    if (plan != null && plan.has(field)) {
                        row.add(field, plan.get(field));
                    }
                }
                row.add("extraMap", extraMap(plan, "extraMap", "formInfo", "articleInfo"));
                row.add("doctorExtraMap", extraMap(plan, "doctorExtraMap", "doctorFormInfo", "doctorArticleInfo"));
                found.add(row);
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("date").getAsString().compareTo(b.get("date").getAsString());
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject row : found) {
            rows.add(row);
        }
        return rows;
    }

    /** The follow-up schedules kept, each with an id: one without is numbered above the highest kept. */
    private static JsonArray followSchedules() {
        JsonArray schedules = StandinServer.data().getAsJsonArray("followSchedules");
        synchronized (StandinServer.class) {
            int next = 1;
            for (JsonElement e : schedules) {
                next = e.getAsJsonObject().has("id") ? Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1) : next;
            }
            for (JsonElement e : schedules) {
                if (!e.getAsJsonObject().has("id")) {
                    e.getAsJsonObject().addProperty("id", next++);
                }
            }
        }
        return schedules;
    }

    /** What the app has written into a list of the data, the list made when first written. */
    static JsonArray kept(String name) {
        JsonArray list = StandinServer.data().getAsJsonArray(name);
        if (list == null) {
            list = new JsonArray();
            StandinServer.data().add(name, list);
        }
        return list;
    }

    /** "yyyy-M-d" or "yyyy-MM-dd HH:mm:ss" as "yyyy-MM-dd". */
    private static String day(String date) {
        String[] parts = date.split(" ")[0].split("-");
        return String.format("%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** The doctor's follow-up schedules of one type on the day, as rows of the patient (copies), by module. */
    private static JsonArray schedules(String doctorId, String date, int type) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : StandinServer.data().getAsJsonArray("followSchedules")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("doctorId").getAsString().equals(doctorId) && s.get("type").getAsInt() == type
                    && day(s.get("date").getAsString()).equals(day(date))) {
                JsonObject row = s.deepCopy();
                row.add("name", StandinServer.find("patients", "mpiId", s.get("mpiId").getAsString()).get("patientName"));
                found.add(row);
            }
        }
        java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("moduleId").getAsInt() - b.get("moduleId").getAsInt();
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject row : found) {
            rows.add(row);
        }
        return rows;
    }
}
