package standin.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import standin.server.StandinServer.Call;
import standin.server.StandinServer.Handler;
import standin.ward.WardServer;

/**
 * Stand-in for the server's mobile ward-round setting: the address of the hospital's ward-round
 * server (the ward stand-in on this machine) and the doctor's job number there.
 */
final class WardServices {

    static {
        StandinServer.register("eh.unLoginSevice", "getMobileCheckByOrganIdAndDoctorId", new Handler() {
            @Override
            public Object handle(Call call) {
                String jobNumber = WardServer.jobNumber(call.args.getAsJsonArray().get(1).getAsString());
                if (jobNumber == null) {
                    return JsonNull.INSTANCE;
                }
                JsonObject check = new JsonObject();
                check.addProperty("mobileCheckIp", "localhost");
                check.addProperty("mobileCheckPort", String.valueOf(WardServer.start()));
                check.addProperty("jobNumber", jobNumber);
                return check;
            }
        });
    }

    private WardServices() {
    }
}
