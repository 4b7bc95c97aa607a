package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the account, profile and message services: SMS codes (kept in the data's
 * "smsOutbox" by mobile instead of being texted), registration, password and mobile changes,
 * PC login by QR code, certification, the doctor's profile, pending tasks and system messages.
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
        StandinServer.registerPublic("eh.remoteValidateCodeService", "sendValidateCodeToRole", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String mobile = arg(call, 0);
                if (StandinServer.find("accounts", "mobile", mobile) == null) {
                    throw new RpcException(609, "该手机号未注册");
                }
                return sendCode(mobile);
            }
        });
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
                JsonObject body = new JsonObject();
                body.add("doctor", doctor(call.args.getAsJsonArray().get(0).getAsInt()));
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
                for (String field : new String[]{"name", "idNumber", "organ", "organProfession", "proTitle", "domain", "introduce", "doctorCertImage", "doctorCertImage2", "proTitleImage"}) {
                    if (info.has(field) && !info.get(field).isJsonNull()) {
                        doctor.add(field, info.get(field));
                    }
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
        StandinServer.register("eh.pendingTaskService", "findPendingTaskAsc", new Handler() {
            @Override
            public Object handle(Call call) {
                // (doctorId, id of the last task shown or 0, page size), in id order
                JsonArray args = call.args.getAsJsonArray();
                int startId = args.get(1).getAsInt();
                int limit = args.get(2).getAsInt();
                JsonArray tasks = new JsonArray();
                for (JsonElement e : list("pendingTasks")) {
                    JsonObject task = e.getAsJsonObject();
                    if (mine(task, call) && task.get("id").getAsInt() > startId && tasks.size() < limit) {
                        tasks.add(task);
                    }
                }
                return tasks;
            }
        });
        StandinServer.register("eh.pendingTaskService", "getTaskCount", new Handler() {
            @Override
            public Object handle(Call call) {
                int n = 0;
                for (JsonElement e : list("pendingTasks")) {
                    if (mine(e.getAsJsonObject(), call)) {
                        n++;
                    }
                }
                return n;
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
    }

    private ShellServices() {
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
