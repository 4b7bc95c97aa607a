/*
 * Seeds the media store through a ContentResolver by inserting a row for each photo with its name
 * and JPEG type, then writing a generated picture into the URI that the insert returned.
 */
package com.syteza.ngaridoctor.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** The phone's gallery (Robolectric's media store) with two photos in it, taken before the app ran. */
final class PhoneGallery {
    private PhoneGallery() {
    }

    static void addPhotos(ContentResolver resolver) throws Exception {
        addPhoto(resolver, "IMG_0001.jpg", 0x90CAF9, 0x1565C0);
        addPhoto(resolver, "IMG_0002.jpg", 0xFFCC80, 0xE65100);
    }

    private static void addPhoto(ContentResolver resolver, String name, int ground, int square) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The bytes are written through this URI below, so the row has to exist before the image
        // does.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(ground));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new java.awt.Color(square));
        // The square starts 24 pixels in and is 48 wide, so 24 + 48 + 24 = 96 centres it.
        g.fillRect(24, 24, 48, 48);
        g.dispose();
        // The stream is closed even if the write throws.
        try (OutputStream out = resolver.openOutputStream(photo)) {
            ImageIO.write(image, "jpg", out);
        }
    }
}
