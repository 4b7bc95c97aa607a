/*
 * Mutable holder for a single PIN hash string.
 */
package net.belrerix.netcafingerprintauth.bean;

public final class PinData {
    public String pinHash;
}
