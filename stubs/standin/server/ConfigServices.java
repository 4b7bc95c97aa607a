package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;

/**
 * Stand-in for the server's configuration calls: the app SDK configuration and the per-organ
 * configuration centre, both from the seed data.
 */
final class ConfigServices {

    static {
        StandinServer.registerPublic("eh.appConfigService", "queryConfigForSDK", new Handler() {
            @Override
            public Object handle(Call call) {
                return StandinServer.data().get("sdkConfig");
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
