/*
 * Keeps one lazily built ModelManager that grabs the service, bind-user and password-buffer
 * singletons when it is constructed. getInstance and reset are synchronized on the class, so the
 * create-or-return check and the clearing cannot interleave.
 */
package net.belrerix.pki.cloudkey.model.mgr;

import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;

/**
 * Holds the SDK's model singletons: made on first use, dropped by reset (e.g. on a theme change).
 */
public final class ModelManager {
    /**
     * Null until the first getInstance and again after reset.
     */
    private static ModelManager instance;

    private final CloudKeyService service;
    private final BindUserManger bindUserManger;
    private final PwdBuffManager pwdBuffManager;

    private ModelManager() {
        service = DeviceCloudKeyService2.getInstance();
        bindUserManger = BindUserManger.getInstance();
        pwdBuffManager = PwdBuffManager.getInstance();
    }

    /**
     * The first call, or the first call after reset, runs the constructor and fetches the three
     * managers again.
     */
    public static synchronized ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    /**
     * Only drops this holder; the next getInstance builds a fresh one and asks each manager's
     * getInstance anew.
     */
    public static synchronized void reset() {
        instance = null;
    }
}
