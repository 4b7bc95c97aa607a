/*
 * Wraps a single data string; PublicKeyRequestBody carries it as envelope.
 */
package net.belrerix.netcafingerprintauth.bean.operation;

public final class EnvelopeRequest {
    public String data;
}
