/*
 * Declares UI-driven cloud key operations that report an int status to the caller. They cover
 * authentication by user id or by certificate, signing a given hash with an optional
 * addEmbedInSign flag, face registration and device binding, each with and without a timeout, and
 * password change. setCloudKeyUIObserver registers a CloudKeyUiObserver, and doPlugInCert starts
 * certificate plug-in.
 */
package net.belrerix.pki.cloudkey.common;

import android.support.annotation.NonNull;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiObserver;

/**
 * Unlike IBelrerixCloudKeyV3UI, these start methods return an int instead of taking a callback.
 */
public interface IBelrerixCloudKeyUI {

    int startAuth(int auth_mode, @NonNull String user_id, String data);

    int startAuth(int auth_mode, @NonNull Certificate cert, String data);

    int startSign(@NonNull Certificate cert, Integer hashAlg, byte[] text_hash, String input_data);

    int startSign(@NonNull Certificate cert, Integer hashAlg, byte[] text_hash, String input_data, @NonNull Integer addEmbedInSign);

    int registerFace(@NonNull Certificate certificate, Integer timeout);

    /**
     * Takes no timeout; which timeout applies is left to the implementing class.
     */
    int registerFace(@NonNull Certificate certificate);

    int shareDeviceDoBind(@NonNull Certificate cert, Integer timeout);

    int shareDeviceDoBind(@NonNull Certificate cert);

    int changePwd(@NonNull String user_id, String msg);

    void setCloudKeyUIObserver(CloudKeyUiObserver uiObserver);

    /**
     * gp版本，申请证书成功后调用该接口接入密钥链服务
     */
    void doPlugInCert();
}
