package net.belrerix.pki.crypto.android.bean;

/**
 * Answer of the QR sign-submit address: errcode 0 is success, errinfo says why not.
 */
public class SignedDataRespBean {

    private int errcode;

    private String errinfo;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(String errinfo) {
        this.errinfo = errinfo;
    }
}
