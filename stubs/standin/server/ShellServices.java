package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the account, profile and message services: SMS codes (kept in the data's
 * "smsOutbox" by mobile instead of being texted), registration, password and mobile changes,
 * PC login by QR code, certification, the doctor's profile, pending tasks (from the businesses'
 * states) and system messages.
 */
final class ShellServices {
    private static final SecureRandom random = new SecureRandom();

    static {
        StandinServer.registerPublic("eh.doctorAppRegisterService", "sendVcodeForDoctorRegister", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mobile = arg(call, 0);
                if (StandinServer.find("accounts", "mobile", mobile) != null) {
                    throw new RpcException(609, "该手机号已注册");
                }
                return sendCode(mobile);
            }
        });
        // a code to a registered mobile: the forgotten password's and the login page's
        Handler toRegistered = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mobile = arg(call, 0);
                if (StandinServer.find("accounts", "mobile", mobile) == null) {
                    throw new RpcException(609, "该手机号未注册");
                }
                return sendCode(mobile);
            }
        };
        StandinServer.registerPublic("eh.remoteValidateCodeService", "sendValidateCodeToRole", toRegistered);
        StandinServer.registerPublic("eh.doctorAppLoginService", "sendVcodeForDLogin", toRegistered);
        StandinServer.register("eh.remoteValidateCodeService", "sendVcodeForChangeDoctorMobile", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mobile = arg(call, 0);
                if (StandinServer.find("accounts", "mobile", mobile) != null) {
                    throw new RpcException(609, "该手机号已被其他账户使用");
                }
                return sendCode(mobile);
            }
        });
        StandinServer.registerPublic("eh.doctorAppRegisterService", "checkValidateCodeForDoctorRegister", new Handler() {
            @Override
            public Object handle(Call call) {
                return codeMatches(arg(call, 0), arg(call, 1));
            }
        });
        StandinServer.registerPublic("eh.doctorAppRegisterService", "registeredDoctorAccount", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                // the app posts (mobile, password, code)
                String mobile = arg(call, 0);
                checkCode(mobile, arg(call, 2));
                if (StandinServer.find("accounts", "mobile", mobile) != null) {
                    throw new RpcException(609, "该手机号已注册");
                }
                JsonArray doctors = StandinServer.data().getAsJsonArray("doctors");
                int doctorId = 101;
                for (JsonElement e : doctors) {
                    doctorId = Math.max(doctorId, e.getAsJsonObject().get("doctorId").getAsInt() + 1);
                }
                JsonObject doctor = new JsonObject();
                doctor.addProperty("doctorId", doctorId);
                doctor.addProperty("loginId", mobile);
                doctor.addProperty("mobile", mobile);
                doctor.addProperty("name", mobile);
                // this server is one hospital's: a doctor registers with it
                doctor.add("organ", StandinServer.data().getAsJsonArray("organs").get(0).getAsJsonObject().get("organId"));
                doctor.addProperty("status", 0);
                doctor.addProperty("userType", 1);
                doctors.add(doctor);
                JsonObject account = new JsonObject();
                account.addProperty("mobile", mobile);
                account.addProperty("password", arg(call, 1));
                account.addProperty("doctorId", doctorId);
                StandinServer.data().getAsJsonArray("accounts").add(account);
                return doctor;
            }
        });
        StandinServer.registerPublic("basic.userAgreementService", "updateAgreeStatus", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                // (login name, agreement version, client)
                JsonObject account = StandinServer.find("accounts", "mobile", arg(call, 0));
                if (account == null) {
                    throw new RpcException(609, "该手机号未注册");
                }
                account.addProperty("agreedVersion", arg(call, 1));
                return "";
            }
        });
        StandinServer.registerPublic("eh.changePwdService", "changeDoctorPwd", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject request = call.args.getAsJsonArray().get(0).getAsJsonObject();
                String mobile = request.get("phone").getAsString();
                checkCode(mobile, request.get("identify").getAsString());
                JsonObject account = StandinServer.find("accounts", "mobile", mobile);
                if (account == null) {
                    throw new RpcException(609, "该手机号未注册");
                }
                account.addProperty("password", request.get("newpwd").getAsString());
                return true;
            }
        });
        StandinServer.register("basic.changeUserMobileService", "checkOtherAccount", new Handler() {
            @Override
            public Object handle(Call call) {
                return "";
            }
        });
        StandinServer.register("basic.changeUserMobileService", "changeMobileForDoctorUser", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mobile = arg(call, 0);
                checkCode(mobile, arg(call, 1));
                JsonObject doctor = call.doctor();
                JsonObject account = StandinServer.find("accounts", "doctorId", doctor.get("doctorId").getAsInt());
                account.addProperty("mobile", mobile);
                doctor.addProperty("mobile", mobile);
                doctor.addProperty("loginId", mobile);
                return mobile;
            }
        });
        Handler scanned = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject login = StandinServer.find("qrLogins", "qrcode", arg(call, 0));
                if (login == null || !"waiting".equals(login.get("status").getAsString()) && !"scanned".equals(login.get("status").getAsString())) {
                    throw new RpcException(609, "二维码已失效");
                }
                String status = call.method.equals("scanedQrcode") ? "scanned" : call.method.equals("confirmQrLogin") ? "confirmed" : "cancelled";
                login.addProperty("status", status);
                login.addProperty("doctorId", call.doctor().get("doctorId").getAsInt());
                return status;
            }
        };
        StandinServer.register("eh.qrcodeLoginService", "scanedQrcode", scanned);
        StandinServer.register("eh.qrcodeLoginService", "confirmQrLogin", scanned);
        StandinServer.register("eh.qrcodeLoginService", "cancelQrLogin", scanned);
        StandinServer.register("basic.doctorService", "getByDoctorId", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject doctor = doctor(call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject body = new JsonObject();
                body.add("doctor", doctor);
                body.add("employment", employment(doctor));
                return body;
            }
        });
        // The doctor's figures on 我的: rating and stars from the patients' evaluations, patients
        // and followers from the data, the teams the doctor is a member of.
        StandinServer.register("eh.doctorAppLoginService", "getLoginUserInfo", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                int doctorId = call.args.getAsJsonArray().get(0).getAsInt();
                doctor(doctorId);
                double stars = 0;
                int evaluations = 0;
                for (JsonElement e : list("evaluations")) {
                    if (e.getAsJsonObject().get("doctorId").getAsInt() == doctorId) {
                        stars += e.getAsJsonObject().get("evaValue").getAsDouble();
                        evaluations++;
                    }
                }
                int patients = 0;
                for (JsonElement e : list("patients")) {
                    patients += PatientServices.follows(e.getAsJsonObject(), String.valueOf(doctorId)) ? 1 : 0;
                }
                int followers = 0;
                int following = 0;
                JsonArray follows = StandinServer.data().getAsJsonArray("teamFollows");
                for (JsonElement e : follows == null ? new JsonArray() : follows) {
                    // "doctorId:followed doctor or team"
                    String[] pair = e.getAsString().split(":");
                    followers += Integer.parseInt(pair[1]) == doctorId ? 1 : 0;
                    following += Integer.parseInt(pair[0]) == doctorId ? 1 : 0;
                }
                JsonArray groups = new JsonArray();
                for (JsonElement e : list("teamMembers")) {
                    JsonObject member = e.getAsJsonObject();
                    if (member.get("memberId").getAsInt() == doctorId) {
                        JsonObject group = new JsonObject();
                        group.add("memberDoctor", doctor(member.get("doctorId").getAsInt()));
                        group.add("doctorGroup", member);
                        groups.add(group);
                    }
                }
                double average = evaluations == 0 ? 0 : stars / evaluations;
                JsonObject body = new JsonObject();
                body.addProperty("virtualStar", average);
                body.addProperty("rating", String.format(java.util.Locale.ROOT, "%.1f", average));
                body.addProperty("focusNumber", following);
                body.addProperty("relationDocNum", followers);
                body.addProperty("relationPatientNum", patients);
                body.addProperty("PatientFeedbackNum", evaluations);
                body.addProperty("RelationNumber", followers + patients);
                body.add("groups", groups);
                return body;
            }
        });
        StandinServer.registerPublic("eh.unLoginSevice", "getByDoctorIdInUnLogin", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                return doctor(call.args.getAsJsonArray().get(0).getAsInt());
            }
        });
        StandinServer.register("eh.doctorAppPerfectInfoService", "perfectPersonalInformation", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject info = call.args.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject doctor = doctor(info.get("doctorId").getAsInt());
                // what the audit needs (an id of 0 is none chosen), each with the server's message when missing
                String[][] required = {{"idNumber", "请填写身份证号"}, {"organ", "请选择医院"}, {"organProfession", "请选择科室"}, {"proTitle", "请选择职称"}};
                for (String[] field : required) {
                    if (!info.has(field[0]) || info.get(field[0]).isJsonNull() || info.get(field[0]).getAsString().isEmpty()
                            || info.get(field[0]).getAsString().equals("0")) {
                        throw new RpcException(609, field[1]);
                    }
                }
                for (String field : new String[]{"name", "idNumber", "organ", "organProfession", "proTitle", "domain", "introduce", "doctorCertImage", "doctorCertImage2", "proTitleImage"}) {
                    if (info.has(field) && !info.get(field).isJsonNull()) {
                        doctor.add(field, info.get(field));
                    }
                }
                // the names of what was chosen, and the chosen department as the doctor's
                JsonObject organ = doctor.has("organ") ? StandinServer.find("organs", "organId", doctor.get("organ").getAsInt()) : null;
                if (organ != null) {
                    doctor.add("organText", organ.get("name"));
                }
                JsonObject department = info.has("organProfession") && !info.get("organProfession").isJsonNull()
                        ? StandinServer.find("departments", "deptId", info.get("organProfession").getAsInt()) : null;
                if (department != null) {
                    doctor.add("department", department.get("deptId"));
                    doctor.add("organProfessionText", department.get("name"));
                    doctor.add("profession", department.get("professionCode"));
                    doctor.add("professionText", department.get("name"));
                }
                JsonObject title = doctor.has("proTitle") ? StandinServer.find("proTitles", "key", doctor.get("proTitle").getAsString()) : null;
                if (title != null) {
                    doctor.add("proTitleText", title.get("text"));
                }
                // submitted for audit
                doctor.addProperty("status", 2);
                return true;
            }
        });
        Handler auditReason = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject doctor = doctor(call.args.getAsJsonArray().get(0).getAsInt());
                return doctor.has("auditNoPassReason") ? doctor.get("auditNoPassReason").getAsString() : "";
            }
        };
        StandinServer.register("basic.auditDoctorLogService", "findAuditNoPassReason", auditReason);
        StandinServer.register("basic.auditDoctorLogService", "findAuditNoPassReason ", auditReason);
        // The doctor's unfinished tasks come from the businesses' own states (see tasks):
        // (doctorId, id of the last task shown or 0, page size), in id order after that id, or
        // (findPendingTask, 时间倒序) newest first below it
        Handler pendingTasks = new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int startId = args.get(1).getAsInt();
                int limit = args.get(2).getAsInt();
                boolean newestFirst = "findPendingTask".equals(call.method);
                List<JsonObject> all = tasks(call.doctor().get("doctorId").getAsInt());
                if (newestFirst) {
                    java.util.Collections.reverse(all);
                }
                JsonArray tasks = new JsonArray();
                for (JsonObject task : all) {
                    int id = task.get("id").getAsInt();
                    if ((newestFirst ? startId == 0 || id < startId : id > startId) && tasks.size() < limit) {
                        tasks.add(task);
                    }
                }
                return tasks;
            }
        };
        StandinServer.register("eh.pendingTaskService", "findPendingTaskAsc", pendingTasks);
        StandinServer.register("eh.pendingTaskService", "findPendingTask", pendingTasks);
        // (doctorId, bussId, bussType): the business leaves the doctor's unfinished tasks
        StandinServer.register("eh.pendingTaskService", "ignoreTask", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject ignored = new JsonObject();
                ignored.addProperty("doctorId", args.get(0).getAsInt());
                ignored.addProperty("bussId", args.get(1).getAsInt());
                ignored.addProperty("bussType", args.get(2).getAsInt());
                PatientServices.kept("ignoredTasks").add(ignored);
                return true;
            }
        });
        StandinServer.register("eh.pendingTaskService", "getTaskCount", new Handler() {
            @Override
            public Object handle(Call call) {
                return tasks(call.doctor().get("doctorId").getAsInt()).size();
            }
        });
        StandinServer.register("eh.sessionDetailService", "querySessionDetail", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int sessionId = args.get(0).getAsInt();
                int page = args.get(3).getAsInt();
                JsonArray details = new JsonArray();
                int index = 0;
                for (JsonElement e : list("sessionDetails")) {
                    JsonObject detail = e.getAsJsonObject();
                    // pages of 10, the first page is 1
                    if (detail.get("sessionId").getAsInt() == sessionId && mine(detail, call) && index++ / 10 == page - 1) {
                        details.add(detail);
                    }
                }
                return details;
            }
        });
        // Certification pickers: the hospitals of an area (and the "other" entry for one not
        // listed), an organ's departments (key 0 the top level, else those under that department)
        // and the professional titles.
        StandinServer.registerPublic("eh.unLoginSevice", "findByAddrAreaLikeInWithOther", new Handler() {
            @Override
            public Object handle(Call call) {
                String area = arg(call, 0);
                JsonArray organs = new JsonArray();
                for (JsonElement e : list("organs")) {
                    JsonElement addrArea = e.getAsJsonObject().get("addrArea");
                    if (addrArea != null && addrArea.getAsString().startsWith(area)) {
                        organs.add(e);
                    }
                }
                JsonObject other = new JsonObject();
                other.addProperty("organId", 0);
                other.addProperty("name", "其他医院");
                other.addProperty("shortName", "其他医院");
                organs.add(other);
                return organs;
            }
        });
        // the certification's hospital search: the area's hospitals whose short name holds the words
        StandinServer.registerPublic("eh.unLoginSevice", "findByAddrAreaAndShortNameLike", new Handler() {
            @Override
            public Object handle(Call call) {
                String area = arg(call, 0);
                String words = arg(call, 1).toLowerCase();
                JsonArray organs = new JsonArray();
                for (JsonElement e : list("organs")) {
                    JsonElement addrArea = e.getAsJsonObject().get("addrArea");
                    JsonElement shortName = e.getAsJsonObject().get("shortName");
                    if (addrArea != null && addrArea.getAsString().startsWith(area) && shortName != null
                            && shortName.getAsString().toLowerCase().contains(words)) {
                        organs.add(e);
                    }
                }
                return organs;
            }
        });
        StandinServer.register("basic.departmentService", "findOrganProfessionTeamByKey", new Handler() {
            @Override
            public Object handle(Call call) {
                // (organId, key, flag)
                JsonArray args = call.args.getAsJsonArray();
                int organId = args.get(0).getAsInt();
                int key = args.get(1).getAsInt();
                JsonArray professions = new JsonArray();
                for (JsonElement e : list("departments")) {
                    JsonObject department = e.getAsJsonObject();
                    JsonElement parent = department.get("parentId");
                    if (department.get("organId").getAsInt() == organId && (parent == null ? 0 : parent.getAsInt()) == key) {
                        JsonObject profession = new JsonObject();
                        profession.add("id", department.get("deptId"));
                        profession.add("name", department.get("name"));
                        profession.add("professionCode", department.get("professionCode"));
                        professions.add(profession);
                    }
                }
                return professions;
            }
        });
        StandinServer.registerPublic("eh.unLoginSevice", "getProTitle", new Handler() {
            @Override
            public Object handle(Call call) {
                return list("proTitles");
            }
        });
        // Uploads (multipart: the file under the part the app names, with catalog, mode and
        // doctorId); the file is kept under a new id, served as "files/ID" (the image host + fileId
        // where the app shows it), and the answer echoes the form's fields. A doctor's picture
        // (mode 31, catalog doctor-img) also becomes that doctor's photo.
        StandinServer.registerRest("upload", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject record = new JsonObject();
                String fileId = UUID.randomUUID().toString().replace("-", "");
                record.addProperty("fileId", fileId);
                byte[] file = null;
                for (Map.Entry<String, Object> part : multipart(call).entrySet()) {
                    if (part.getValue() instanceof byte[]) {
                        file = (byte[]) part.getValue();
                        record.addProperty(part.getKey(), fileId);
                    } else {
                        record.addProperty(part.getKey(), (String) part.getValue());
                    }
                }
                if (file == null || file.length == 0) {
                    throw new RpcException(609, "没有上传的文件");
                }
                StandinServer.keepFile(fileId, file);
                if (record.has("mode") && record.get("mode").getAsString().equals("31")
                        && record.has("catalog") && record.get("catalog").getAsString().equals("doctor-img")) {
                    JsonObject doctor = StandinServer.find("doctors", "doctorId", record.get("doctorId").getAsString());
                    if (doctor != null) {
                        doctor.addProperty("photo", fileId);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.addProperty("success", true);
                answer.add("record", record);
                return answer;
            }
        });
        // Whether the doctor may take the consult (a task's, a message's): pending, and the
        // doctor's own or a team's; an unknown consult is refused.
        StandinServer.register("consult.consultService", "canAcceptConsult", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = StandinServer.find("consults", "consultId", args.get(1).getAsInt());
                if (consult == null) {
                    throw new RpcException(609, "咨询单不存在");
                }
                boolean teams = consult.has("teams") && consult.get("teams").getAsBoolean();
                JsonObject answer = new JsonObject();
                answer.addProperty("canAcceptConsult", consult.get("consultStatus").getAsInt() == 0
                        && (teams || consult.get("exeDoctor").getAsString().equals(args.get(0).getAsString())));
                return answer;
            }
        });
        // The member's message sessions ("sessions" with their type, "sessionMembers" with the
        // member's name for them); the last message, its time and the unread count come from the
        // session's details of that member.
        StandinServer.register("eh.sessionService", "findSessionAndMemberByMember", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                int memberId = args.get(0).getAsInt();
                JsonArray answer = new JsonArray();
                for (JsonElement e : list("sessionMembers")) {
                    JsonObject member = e.getAsJsonObject().deepCopy();
                    if (member.get("memberId").getAsInt() != memberId || member.get("memberType").getAsInt() != args.get(1).getAsInt()) {
                        continue;
                    }
                    int sessionId = member.get("sessionId").getAsInt();
                    JsonObject session = StandinServer.find("sessions", "sessionId", sessionId).deepCopy();
                    JsonObject last = null;
                    int unRead = 0;
                    for (JsonElement d : list("sessionDetails")) {
                        JsonObject detail = d.getAsJsonObject();
                        if (detail.get("sessionId").getAsInt() == sessionId && detail.get("doctorId").getAsInt() == memberId) {
                            unRead += detail.has("unRead") && detail.get("unRead").getAsBoolean() ? 1 : 0;
                            if (last == null || detail.get("postTime").getAsString().compareTo(last.get("postTime").getAsString()) > 0) {
                                last = detail;
                            }
                        }
                    }
                    if (last != null) {
                        session.addProperty("lastTalkMess", last.get("sessionMessage").toString());
                        session.add("lastTalkTime", last.get("postTime"));
                    }
                    member.addProperty("unRead", unRead);
                    JsonObject item = new JsonObject();
                    item.add("session", session);
                    item.add("sessionMember", member);
                    answer.add(item);
                }
                return answer;
            }
        });
        // 我的's service row: how many of the doctor's services are open, from his consult set (the
        // expert consult counts only where it is shown)
        StandinServer.register("eh.consultSetService", "getNumInfoOfConsultSet", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject doctor = doctor(Integer.parseInt(arg(call, 0)));
                JsonObject set = StandinServer.find("consultSets", "doctorId", doctor.get("doctorId").getAsInt());
                set = set == null ? new JsonObject() : set;
                boolean professor = set.has("professorConsultShowFlag") && set.get("professorConsultShowFlag").getAsBoolean();
                int open = 0;
                int total = 0;
                for (String status : new String[]{"onLineStatus", "appointStatus", "recipeConsultStatus", "transferStatus", "meetClinicStatus", "normalNcClinicStatus", "professorConsultStatus"}) {
                    if (!status.equals("professorConsultStatus") || professor) {
                        total++;
                        open += set.has(status) && set.get(status).getAsInt() == 1 ? 1 : 0;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("openNum", open);
                answer.addProperty("totalNum", total);
                answer.add("userType", doctor.has("userType") ? doctor.get("userType") : new JsonPrimitive(1));
                answer.add("consultSet", set);
                return answer;
            }
        });
        // The home grid: "scratchables" is the catalogue of functions (boxLink = the function code the
        // app opens), "doctorScratchables" each doctor's own order of used (home) and unused (更多)
        // codes; a doctor without an entry gets the one of doctorId 0.
        StandinServer.register("eh.scratchableService", "getScratchableOfDoctorSelf", new Handler() {
            @Override
            public Object handle(Call call) {
                return scratchables(doctorScratchables(call));
            }
        });
        StandinServer.register("eh.scratchableService", "saveScratchableSelf", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                // (the whole list: home items first, in the order the doctor left them)
                JsonArray used = new JsonArray();
                JsonArray unused = new JsonArray();
                for (JsonElement e : call.args.getAsJsonArray().get(0).getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    JsonElement link = item.get("boxLink");
                    if (link == null || link.isJsonNull() || StandinServer.find("scratchables", "boxLink", link.getAsString()) == null) {
                        throw new RpcException(609, "功能不存在");
                    }
                    (item.has("used") && item.get("used").getAsBoolean() ? used : unused).add(link.getAsString());
                }
                if (used.size() == 0) {
                    throw new RpcException(609, "首页展示最少添加1个");
                }
                JsonObject mine = doctorScratchables(call);
                if (mine.get("doctorId").getAsInt() != call.doctor().get("doctorId").getAsInt()) {
                    mine = new JsonObject();
                    mine.add("doctorId", call.doctor().get("doctorId"));
                    list("doctorScratchables").add(mine);
                }
                mine.add("used", used);
                mine.add("unused", unused);
                return scratchables(mine);
            }
        });
    }

    private ShellServices() {
    }

    /** The parts of a multipart form: a file part's bytes, a field's text, by part name. */
    private static Map<String, Object> multipart(Call call) throws RpcException {
        String type = call.contentType == null ? "" : call.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new RpcException(609, "上传格式错误");
        }
        byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new LinkedHashMap<>();
        for (int start = body.indexOf(mark); start >= 0; ) {
            int headEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf(mark, start + mark.length());
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = body.substring(start, headEnd);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                String partName = head.substring(name + 6, head.indexOf('"', name + 6));
                byte[] value = java.util.Arrays.copyOfRange(call.body, headEnd + 4, next - 2);
                parts.put(partName, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static String arg(Call call, int index) {
        return call.args.getAsJsonArray().get(index).getAsString();
    }

    private static JsonArray list(String name) {
        JsonArray list = StandinServer.data().getAsJsonArray(name);
        return list == null ? new JsonArray() : list;
    }

    private static boolean mine(JsonObject item, Call call) {
        return item.get("doctorId").getAsInt() == call.doctor().get("doctorId").getAsInt();
    }

    /**
     * The doctor's unfinished tasks, oldest request first and numbered from 1: the transfers to him
     * that wait to be received (once audited, where they are), those that wait for his audit, and
     * his consults that are not over (waiting to be taken or in progress).
     */
    private static List<JsonObject> tasks(int doctorId) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : list("transfers")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("transferStatus").getAsInt() != 0) {
                continue;
            }
            // 0 waits for the audit, 1 passed it; a transfer without an audit needs none
            int audit = t.has("auditStatus") ? t.get("auditStatus").getAsInt() : 1;
            if (audit == 0 && t.get("auditDoctor").getAsInt() == doctorId) {
                tasks.add(task(doctorId, 1, t.get("transferId"), 14, "转诊审核", t.get("mpiId"), t.get("patientCondition"), t.get("requestTime")));
            } else if (audit == 1 && t.get("targetDoctor").getAsInt() == doctorId) {
                boolean inPatient = t.get("transferType").getAsInt() == 2;
                tasks.add(task(doctorId, 1, t.get("transferId"), inPatient ? 2 : 1, inPatient ? "住院转诊" : "转诊", t.get("mpiId"), t.get("patientCondition"), t.get("requestTime")));
            }
        }
        // a consult's page type and name by its request mode: 1 phone, 2 picture, 4 revisit, 5 expert
        int[] pageTypes = {0, 6, 5, 0, 8, 9};
        String[] names = {"", "电话咨询", "图文咨询", "", "在线续方", "专家解读"};
        for (JsonElement e : list("consults")) {
            JsonObject c = e.getAsJsonObject();
            int mode = c.get("requestMode").getAsInt();
            if (c.get("exeDoctor").getAsString().equals(String.valueOf(doctorId)) && c.get("consultStatus").getAsInt() <= 1
                    && mode < pageTypes.length && pageTypes[mode] != 0) {
                JsonObject task = task(doctorId, 3, c.get("consultId"), pageTypes[mode], names[mode], c.get("requestMpi"), c.get("leaveMess"), c.get("requestTime"));
                if (c.has("appointTime")) {
                    // a phone consultation's row shows the time booked for the call
                    JsonObject info = new JsonObject();
                    info.add("desc", c.get("leaveMess"));
                    info.addProperty("appointDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(c.get("appointTime").getAsLong())));
                    task.addProperty("info", info.toString());
                }
                tasks.add(task);
            }
        }
        for (JsonElement e : list("ignoredTasks")) {
            JsonObject i = e.getAsJsonObject();
            tasks.removeIf(t -> i.get("doctorId").getAsInt() == doctorId && t.get("bussType").getAsInt() == i.get("bussType").getAsInt()
                    && t.get("bussId").getAsInt() == i.get("bussId").getAsInt());
        }
        tasks.sort(Comparator.comparing(t -> t.get("requestTime").getAsString()));
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).addProperty("id", i + 1);
        }
        return tasks;
    }

    private static JsonObject task(int doctorId, int bussType, JsonElement bussId, int pageBussType, String name, JsonElement mpiId, JsonElement desc, JsonElement requestTime) {
        JsonObject task = new JsonObject();
        task.add("bussId", bussId);
        task.addProperty("bussType", bussType);
        task.addProperty("pageBussType", pageBussType);
        task.addProperty("pageBussTypeText", name);
        task.addProperty("doctorId", doctorId);
        task.add("mpiId", mpiId);
        JsonObject patient = StandinServer.find("patients", "mpiId", mpiId.getAsString());
        if (patient != null) {
            task.add("patientName", patient.get("patientName"));
            task.addProperty("patientSex", "1".equals(patient.get("patientSex").getAsString()) ? "男" : "女");
            task.add("patientBirthday", patient.get("birthday"));
        }
        JsonObject info = new JsonObject();
        info.add("desc", desc);
        task.addProperty("info", info.toString());
        task.add("requestTime", requestTime);
        task.addProperty("showDate", requestTime.getAsString().substring(0, 10));
        task.addProperty("status", 0);
        return task;
    }

    /** The doctor's employment: the hospital and department with their names. */
    private static JsonObject employment(JsonObject doctor) {
        JsonObject employment = new JsonObject();
        employment.add("organId", doctor.get("organ"));
        JsonObject organ = doctor.has("organ") ? StandinServer.find("organs", "organId", doctor.get("organ").getAsInt()) : null;
        employment.add("organIdText", organ == null ? null : organ.get("name"));
        employment.add("department", doctor.get("department"));
        JsonObject department = doctor.has("department") ? StandinServer.find("departments", "deptId", doctor.get("department").getAsInt()) : null;
        employment.add("departmentText", department == null ? null : department.get("name"));
        employment.add("jobNumber", doctor.get("jobNumber"));
        return employment;
    }

    private static JsonObject doctorScratchables(Call call) {
        JsonObject mine = StandinServer.find("doctorScratchables", "doctorId", call.doctor().get("doctorId").getAsInt());
        return mine != null ? mine : StandinServer.find("doctorScratchables", "doctorId", 0);
    }

    /** The doctor's functions as the app reads them: used ones first, each with its order. */
    private static JsonArray scratchables(JsonObject mine) {
        JsonArray items = new JsonArray();
        for (String kind : new String[]{"used", "unused"}) {
            for (JsonElement link : mine.getAsJsonArray(kind)) {
                JsonObject item = StandinServer.find("scratchables", "boxLink", link.getAsString()).deepCopy();
                item.addProperty("used", kind.equals("used"));
                item.addProperty("orderNum", items.size() + 1);
                items.add(item);
            }
        }
        return items;
    }

    private static JsonObject doctor(int doctorId) throws RpcException {
        JsonObject doctor = StandinServer.find("doctors", "doctorId", doctorId);
        if (doctor == null) {
            throw new RpcException(404, "医生不存在");
        }
        return doctor;
    }

    private static JsonObject outbox() {
        JsonObject outbox = StandinServer.data().getAsJsonObject("smsOutbox");
        if (outbox == null) {
            outbox = new JsonObject();
            StandinServer.data().add("smsOutbox", outbox);
        }
        return outbox;
    }

    private static String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox().remove(mobile);
        outbox().addProperty(mobile, code);
        return "";
    }

    private static boolean codeMatches(String mobile, String code) {
        JsonElement sent = outbox().get(mobile);
        return sent != null && sent.getAsString().equals(code);
    }

    private static void checkCode(String mobile, String code) throws RpcException {
        if (!codeMatches(mobile, code)) {
            throw new RpcException(609, "验证码错误");
        }
    }
}
