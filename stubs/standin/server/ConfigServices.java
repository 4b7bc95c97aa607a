package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Stand-in for the server's configuration calls: the app SDK configuration and the per-organ
 * configuration centre, the business names of the app's domain and the app's latest version,
 * from the seed data.
 */
final class ConfigServices {

    static {
        StandinServer.registerPublic("eh.appConfigService", "queryConfigForSDK", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().get("sdkConfig");
            }
        });
        // (app type, os type, release channel): the latest version the server holds for them; its
        // package's address "{server}..." is on this server
        StandinServer.register("eh.versionControlEx", "checkVersion", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonArray versions = StandinServer.data().getAsJsonArray("appVersions");
                for (JsonElement e : versions == null ? new JsonArray() : versions) {
                    JsonObject version = e.getAsJsonObject();
                    if (version.get("appType").getAsInt() == args.get(0).getAsInt() && version.get("osType").getAsInt() == args.get(1).getAsInt()
                            && version.get("versionType").getAsInt() == args.get(2).getAsInt()) {
                        version = version.deepCopy();
                        version.addProperty("prgAddress", StandinServer.onThisServer(version.get("prgAddress").getAsString()));
                        return version;
                    }
                }
                throw new RpcException(404, "没有该应用的版本信息");
            }
        });
        // The names the hospital's domain gives its businesses; the entrance is "OS@app@domain id".
        StandinServer.register("consult.consultOPService", "getConsultNameConfig", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String entrance = call.args.getAsJsonArray().get(0).getAsString();
                JsonObject names = StandinServer.find("consultNameConfigs", "domainId", entrance.substring(entrance.lastIndexOf('@') + 1));
                if (names == null) {
                    throw new RpcException(404, "没有该入口的业务名称配置");
                }
                return names;
            }
        });
        // Whether the organ's chats offer a video consultation: its configuration's
        // videoConsultButtonShow, none when the organ has no such setting.
        StandinServer.register("consult.consultOPService", "getVideoConsultButtonShowFlag", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonObject consult = StandinServer.find("consults", "consultId", call.args.getAsJsonArray().get(0).getAsInt());
                JsonObject organ = consult == null ? null : StandinServer.data().getAsJsonObject("configurations").getAsJsonObject(consult.get("consultOrgan").getAsString());
                JsonElement show = organ == null ? null : organ.get("videoConsultButtonShow");
                return show != null && show.getAsBoolean();
            }
        });
        StandinServer.register("eh.configurationCenterUtils", "getConfiguration", new Handler() {
            @Override
            public Object handle(Call call) {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject organ = StandinServer.data().getAsJsonObject("configurations").getAsJsonObject(args.get(0).getAsString());
                JsonElement value = organ == null ? null : organ.get(args.get(1).getAsString());
                return value == null ? JsonNull.INSTANCE : value;
            }
        });
    }

    private ConfigServices() {
    }
}
