/*
 * Sets up the shared BelrerixCloudKeyConfiguration from an optional JSON string, then builds one
 * CloudKeyDevice for each account that DeviceCloudKeyService2 holds.
 */
package net.belrerix.pki.cloudkey.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.GeneralDeviceFactory;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudKeyDeviceFactory extends GeneralDeviceFactory {
    /**
     * Reads "host" and "port" from config; for example, {"host":"h","port":8443} gives host h and
     * port 8443. Missing or null keys keep a null host and port 443, and invalid JSON is printed,
     * leaving the defaults.
     */
    public CloudKeyDeviceFactory(Context context, String config) {
        String host = null;
        int port = 443;

        if (config != null) {
            try {
                JSONObject configObj = new JSONObject(config);
                if (configObj.has("host") && !configObj.isNull("host")) {
                    host = configObj.getString("host");
                }
                if (configObj.has("port") && !configObj.isNull("port")) {
                    port = configObj.getInt("port");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BelrerixCloudKeyConfiguration customerConfig = BelrerixCloudKeyConfiguration.getCustomerConfig();

        customerConfig.setContext(context);

        // The parsed host and port are applied only when no domain is configured yet, so an
        // existing domain takes precedence.
        if (customerConfig.getCKDomain() == null) {
            customerConfig.setCKPort(port);
            customerConfig.setCKHost(host);
        }

        DeviceCloudKeyService2.getInstance();
    }

    @Override
    public List<GeneralDevice> getAllDevices() throws PkiException {
        TBCloudKey[] cloudKeys = DeviceCloudKeyService2.getInstance().getCloudKeys();
        List<GeneralDevice> result = new ArrayList<>();
        for (TBCloudKey cloudKey : cloudKeys) {
            CloudKeyDevice cloudKeyDevice = new CloudKeyDevice();
            cloudKeyDevice.setAccount(cloudKey.account);
            result.add(cloudKeyDevice);
        }
        return result;
    }
}
