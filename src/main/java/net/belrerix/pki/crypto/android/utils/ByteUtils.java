/*
 * Static helpers that read whole streams and little-endian integers and floats from an
 * InputStream, and write little-endian integers. They also decode strings, test byte prefixes and
 * bits, and render a line of text into a PNG image. The stream readers fill their buffers through
 * readFully, so a stream that ends early yields zero bytes in the missing positions instead of an
 * exception.
 */
package net.belrerix.pki.crypto.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * Returns an empty array for a null stream. It reads until read reports no bytes and leaves
     * the given stream open.
     */
    public static byte[] readAll(InputStream is) throws IOException {
        byte[] reval = new byte[0];
        if (is == null) {
            return reval;
        }
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int c = 0;
            while ((c = is.read(buf)) > 0) {
                buff.write(buf, 0, c);
            }
            reval = buff.toByteArray();
        }finally {
            try {
                buff.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reval;
    }

    /**
     * Renders the text centred on a transparent bitmap as tall as the rectangle, with text size
     * half that height and width equal to the text width plus one height. For a 40-pixel rect and
     * text measuring 60, the bitmap is 100 by 40 with the text at x 20 and baseline y 30. Empty
     * text becomes a single space, and any failure returns an empty array.
     */
    public static byte[] textToImageData(String text, RectF rectf) {
        byte[] reval = new byte[0];
        try {
            if (TextUtils.isEmpty(text)) text = " ";
            int height = (int) rectf.height();
            float textSize = height / 2.0f;
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setTextSize(textSize);
            float textWidth = paint.measureText(text);
            int width = (int) (textWidth + height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(new RectF(0, 0, width, height), paint);
            paint.setColor(Color.BLACK);

            float text_x = (width - textWidth) / 2;
            float text_y = (height + textSize) / 2;
            canvas.drawText(text, text_x, text_y, paint);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            reval = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reval;
    }

    /**
     * True when source begins with every byte of rule. An empty rule matches any non-null source,
     * and null on either side gives false.
     */
    public static boolean isStartWith(byte[] rule, byte[] source) {
        if (rule==null || source==null) {
            return false;
        }
        if (source.length < rule.length) return false;
        else {
            for (int i=0; i<rule.length; ++i) {
                if (source[i]!=rule[i]) return false;
            }
        }
        return true;
    }

    /**
     * Loops because a single read may return fewer bytes than asked. At end of stream it stops,
     * leaving the rest of data as zeros.
     */
    private static void readFully(InputStream in, byte[] data) throws IOException {
        int off = 0;
        while (off < data.length) {
            int n = in.read(data, off, data.length - off);
            if (n < 0) break;
            off += n;
        }
    }

    /**
     * Assembles nbytes bytes, least significant first; for example, 34 12 gives 0x1234. No sign
     * extension is applied.
     */
    public static long getUInt_LE(InputStream in, int nbytes) throws IOException {
        byte data[] = new byte[nbytes];
        long reval = 0L;
        readFully(in, data);
        for (int i=0; i<nbytes; ++i) {
            reval |= (long)(data[i] & 0xff) << (i * 8);
        }
        return reval;
    }

    /**
     * Uses the same assembly as getUInt_LE, then sign-extends only for 1 and 2 bytes. So FF FF
     * gives -1, while the three bytes FF FF FF give 16777215.
     */
    public static int getInt_LE(InputStream in, int nbytes) throws IOException {
        byte data[] = new byte[nbytes];
        long reval = 0L;
        readFully(in, data);
        for (int i=0; i<nbytes; ++i) {
            reval |= (long)(data[i] & 0xff) << (i * 8);
        }
        if(nbytes==1){
            return (byte)reval;
        }else if(nbytes==2){
            return (short)reval;
        }
        return (int) reval;
    }

    public static int getUInt16_LE(InputStream in) throws IOException {
        byte[] data = new byte[2];
        int reval = 0;
        readFully(in, data);
        reval |= data[0]&0xFF;
        reval |= (data[1]&0xFF)<<8;
        return reval;
    }

    public static long getUInt32_LE(InputStream in) throws IOException {
        byte[] data = new byte[4];
        long reval = 0L;
        readFully(in, data);
        reval |= data[0]&0xFF;
        reval |= (data[1]&0xFF)<<8;
        reval |= (data[2]&0xFF)<<16;
        // The top byte is widened to long before shifting, so FF FF FF FF gives 4294967295 rather
        // than a negative value.
        reval |= ((long)(data[3]&0xFF))<<24;
        return reval;
    }

    public static float getFloat32_LE(InputStream in) throws  IOException {
        byte[] data = new byte[4];
        float reval = 0;
        readFully(in, data);
        new Float(0.0);
        // Builds the IEEE bit pattern from the bytes in reverse order; for example, 00 00 80 3F
        // gives 0x3F800000, which is 1.0f.
        reval = Float.intBitsToFloat((((data[3]&0xFF)<<8 | (data[2]&0xff))<<8 | (data[1]&0xFF))<<8 | (data[0]&0xff));
        return reval;
    }

    public static int getUInt8_LE(InputStream in) throws IOException {
        byte[] data = new byte[1];
        readFully(in, data);
        return data[0]&0xFF;
    }

    public static int getInt32_LE(InputStream in) throws IOException {
        byte[] data = new byte[4];
        readFully(in, data);
        // Unlike getUInt32_LE, the result is a signed int, so FF FF FF FF gives -1.
        return (data[0]&0xFF)|(data[1]&0xFF)<<8|(data[2]&0xFF)<<16|(data[3]&0xFF)<<24;
    }

    /**
     * For example, 1 encodes as 01 00 00 00 and -1 as FF FF FF FF.
     */
    public static byte[] toInt32_LE(int i) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(i);
        return buf.array();
    }

    public static byte[] toInt16_LE(short i) {
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(i);
        return buf.array();
    }

    /**
     * Returns an empty string if len is negative or the charset is unsupported, since the
     * exception is only printed.
     */
    public static String toString(InputStream in, int len, String charset) {
        String reval = "";
        try {
            byte[] data = new byte[len];
            readFully(in, data);
            reval = new String(data, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reval;
    }

    public static String toString(byte[] b, String charEncoding) {
        String reval = "";
        try {
            reval = new String(b, charEncoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reval;
    }

    public static boolean isBitSet(byte b, int bit) {
        if (bit < 0 || bit > 7) { //bit必须是0-7的数
            return false;
        }
        // Bit 0 is the least significant, so 0x05 has bits 0 and 2 set.
        return (b & (1 << bit)) != 0;
    }
}
