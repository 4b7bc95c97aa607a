package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's login paths ("logon/*": password check against the seed accounts,
 * sessions, client ids).
 */
final class LoginServices {

    static {
        Handler login = new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject request = call.args.getAsJsonObject();
                JsonObject account = StandinServer.find("accounts", "mobile", text(request, "mobile"));
                if (account == null) {
                    throw new RpcException(404, "账户尚未开通");
                }
                // the app posts the password as its MD5 hex (StringUtils.md5); the seed keeps it plain
                String stored = account.get("password").getAsString();
                String pwd = text(request, "pwd");
                if (!stored.equals(pwd) && !md5(stored).equals(pwd)) {
                    throw new RpcException(501, "密码错误");
                }
                int doctorId = account.get("doctorId").getAsInt();
                return answer(StandinServer.find("doctors", "doctorId", doctorId), StandinServer.openSession(doctorId));
            }
        };
        StandinServer.registerRest("logon/login", login);
        StandinServer.registerRest("logon/vlogin", login);
        StandinServer.registerRest("logon/currentUrt", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonObject doctor = call.doctor();
                if (doctor == null) {
                    throw new RpcException(403, "token invalid");
                }
                return answer(doctor, call.token);
            }
        });
        StandinServer.registerRest("logon/client", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject answer = ok();
                answer.addProperty("body", UUID.randomUUID().toString());
                return answer;
            }
        });
        StandinServer.registerRest("logon/logout", new Handler() {
            @Override
            public Object handle(Call call) {
                StandinServer.closeSession(call.token);
                return ok();
            }
        });
    }

    private LoginServices() {
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "");
        return answer;
    }

    /** The login answer: the token, and the user with the doctor and the doctor's employment. */
    private static JsonObject answer(JsonObject doctor, String token) {
        JsonObject tokens = new JsonObject();
        tokens.addProperty("accessToken", token);
        JsonObject employment = new JsonObject();
        employment.add("organId", doctor.get("organ"));
        employment.add("department", doctor.get("department"));
        // a doctor just registered has no department until certified
        JsonObject department = doctor.has("department") ? StandinServer.find("departments", "deptId", doctor.get("department").getAsInt()) : null;
        employment.add("departmentText", department == null ? null : department.get("name"));
        JsonObject properties = new JsonObject();
        properties.add("doctor", doctor);
        properties.addProperty("accessToken", token);
        properties.add("employment", employment);
        JsonObject user = new JsonObject();
        user.add("id", doctor.get("doctorId"));
        user.add("userId", doctor.get("mobile"));
        user.addProperty("roleId", "doctor");
        user.add("properties", properties);
        JsonObject answer = ok();
        answer.add("properties", tokens);
        answer.add("body", user);
        return answer;
    }
}
