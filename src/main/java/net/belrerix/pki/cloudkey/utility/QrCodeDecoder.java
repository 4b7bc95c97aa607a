/*
 * Decodes a barcode from a Bitmap with ZXing: the pixels are copied into an ARGB int array, turned
 * into luminance, binarized and decoded with every barcode format allowed. Returns the decoded
 * text, or null when no barcode is found.
 */
package net.belrerix.pki.cloudkey.utility;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.EnumSet;
import java.util.Hashtable;

public final class QrCodeDecoder {
  public static String decode(Bitmap source) {
    com.google.zxing.MultiFormatReader r = null;
    String result = null;
    int width = source.getWidth();
    int height = source.getHeight();
    int[] bitmapdata = new int[width * height];
    source.getPixels(bitmapdata, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
    com.google.zxing.RGBLuminanceSource source1 = new com.google.zxing.RGBLuminanceSource(source.getWidth(), source.getHeight(), bitmapdata);
    com.google.zxing.BinaryBitmap bitmap1 = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source1));
    r = new com.google.zxing.MultiFormatReader();
    Hashtable hint = new Hashtable();
    hint.put(DecodeHintType.TRY_HARDER, true);
    // PURE_BARCODE tells ZXing the image holds only the barcode, so a code inside a larger photo
    // may not be found.
    hint.put(DecodeHintType.PURE_BARCODE, true);
    hint.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
    hint.put(DecodeHintType.CHARACTER_SET, "UTF-8");

    try {
      Result rs = r.decode(bitmap1, hint);
      result = rs.getText();
    } catch (NotFoundException e) {
      e.printStackTrace();
    }

    return result;
  }
}
