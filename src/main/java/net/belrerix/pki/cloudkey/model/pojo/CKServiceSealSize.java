package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Size of a seal on a PDF page.
 */
public class CKServiceSealSize {
    private int width;
    private int height;

    public CKServiceSealSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
