package net.belrerix.pki.crypto.android.bean;

/**
 * USB (OTG) key entry of the device config: its vendor and product id.
 */
public class OTGConfigParams {

    private int vid;

    private int pid;

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
