package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Where a seal goes on a PDF page: lower-left x/y and the sign option (page).
 */
public class CKServicePosition {
    private int x;
    private int y;
    private int signOption;

    public CKServicePosition(int x, int y, int signOption) {
        this.x = x;
        this.y = y;
        this.signOption = signOption;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getSignOption() {
        return signOption;
    }
}
