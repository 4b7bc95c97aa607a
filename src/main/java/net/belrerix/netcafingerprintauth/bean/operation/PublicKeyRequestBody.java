/*
 * Request body grouping session info, an envelope and an integer signature algorithm code.
 */
package net.belrerix.netcafingerprintauth.bean.operation;

import net.belrerix.netcafingerprintauth.bean.SessionInfo2;

public class PublicKeyRequestBody {
    public SessionInfo2 sessionInfo;
    public EnvelopeRequest envelope;
    public int signAlgo;
}
