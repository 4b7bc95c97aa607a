/*
 * Holds one public info string and has no behavior.
 */
package net.belrerix.netcafingerprintauth.bean.operation;

public final class ClientInfo2 {
    public String info;
}
