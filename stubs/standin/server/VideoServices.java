package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.RpcException;

/**
 * Video services: the room signature of a user (an HMAC of the user id under this stand-in's own
 * room account) and saving a consult's recording address on the seed "consults".
 */
final class VideoServices {
    private static final String ROOM_APP_ID = "1400000001";
    private static final byte[] ROOM_KEY = "standin-room-key".getBytes(StandardCharsets.UTF_8);

    static {
        StandinServer.register("mi.webRtcSignService", "userIdSgin", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                String userId = call.args.getAsJsonArray().get(0).getAsString();
                JsonObject sign = new JsonObject();
                sign.addProperty("appId", ROOM_APP_ID);
                sign.addProperty("userSig", sign(ROOM_APP_ID + ":" + userId));
                return sign;
            }
        });
        StandinServer.register("consult.consultService", "saveConsultVideoUrl", new Handler() {
            @Override
            public Object handle(Call call) throws RpcException {
                JsonArray args = call.args.getAsJsonArray();
                JsonObject consult = StandinServer.find("consults", "consultId", args.get(0).getAsInt());
                if (consult == null) {
                    throw new RpcException(404, "no such consult");
                }
                consult.add("videoUrl", args.get(1));
                return true;
            }
        });
    }

    private static String sign(String text) throws RpcException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ROOM_KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RpcException(500, e.getMessage());
        }
    }

    private VideoServices() {
    }
}
