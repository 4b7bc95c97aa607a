package net.belrerix.pki;

/**
 * Signs the digest of a certificate request with a device key pair.
 */
public interface ICertReqSignHash {
}
