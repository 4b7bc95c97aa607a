/*
 * Immutable holder for one visible signature's page, box and image, set once by the constructor
 * and read through getters. The image array is stored as passed, so later changes the caller makes
 * to it show through getImageBytes.
 */
package net.belrerix.pki.crypto.android.pdfsignature;

/**
 * Visible signature of a PDF: the image and where it goes (page, lower-left x/y, width, height).
 */
public class Appearance {
    private final int page;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /**
     * Image bytes are not checked or decoded here.
     */
    private final byte[] imageBytes;

    public Appearance(int page, int x, int y, int width, int height, byte[] imageBytes) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.imageBytes = imageBytes;
    }

    public int getPage() {
        return page;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }
}
