/*
 * A plain holder that pairs a USB vendor id with a product id.
 */
package net.belrerix.pki.crypto.android.otg;

public class OTGProduct {
    public int vid = 0;
    public int pid = 0;

    public OTGProduct(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }
}
