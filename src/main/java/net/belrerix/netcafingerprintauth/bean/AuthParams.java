/*
 * Serializable bean holding two strings and two ints behind plain getters and setters; none of its
 * values are validated or derived.
 */
package net.belrerix.netcafingerprintauth.bean;

import java.io.Serializable;

public class AuthParams implements Serializable {

    private String u;
    private String n;
    private int o;
    private int a;

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public int getO() {
        return o;
    }

    public void setO(int o) {
        this.o = o;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }
}
