/*
 * Extends PublicKeyRequestBody with fingerprint data and device info strings.
 */
package net.belrerix.netcafingerprintauth.bean.operation;

public final class FingerprintRequestBody extends PublicKeyRequestBody {
    public String fingerprintData;
    public String deviceInfo;
}
