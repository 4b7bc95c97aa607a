/*
 * Holds an ASN.1 GeneralizedTime value as both its content bytes and a java.util.Date, built
 * either from a Date or from received content bytes. The Date path reads the fields in UTC and
 * writes them as zero-padded ASCII digits through getTimeFormat and writeInt, so the text always
 * ends in 'Z'. When a fraction is requested and the milliseconds are non-zero, it also adds a
 * trimmed fraction. The byte path keeps the given bytes as the encoding and parses them into a
 * Date, handling a missing zone, a 'Z', or a +hhmm/-hhmm offset. GeneralizedTimeType writes and
 * reads these bytes, and equals compares them byte for byte.
 */
package net.belrerix.pki.encoding.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * ASN.1 GeneralizedTime
 *
 * <p>
 * <b>Format</b>
 *
 * <p>YYYYMMDDHHMMSS[.sss][w][n]
 *
 */
public final class GeneralizedTime extends ASN1Object {

    /**
     * Content bytes exactly as written or received; equals and getContentLength use these, not the
     * Date.
     */
    private byte[] encode;
    /**
     * Instant the encoding stands for; getTime returns it.
     */
    private Date time;
    private ASN1Type type;

    /**
     *
     * Constructor
     *
     * <p>Generate a ASN1Object by the specified Date object.
     * The Date argument is interpreted as the number of milliseconds.
     * Depending on the sign, the argument represents time before or after January 1, 1970 00:00:00 GMT
     * Different systems have different ways to represent time.
     * Only UTC time is handled.
     * If the year of date is greater than 9999 or less than 0, ASN1Exception will be throwed.
     *
     * @param dateTime
     *            Date time to be converted to GeneralizedTime
     * @throws ASN1Exception
     *             - if the year of date is greater than 9999 or less than 0
     */
    public GeneralizedTime(Date dateTime) throws ASN1Exception {
        this.init(dateTime, false, GeneralizedTimeType.getInstance());
    }

    /**
     * With fraction true, a non-zero millisecond part is written as a fraction before 'Z'; a zero
     * part gives the plain 15-byte form.
     */
    public GeneralizedTime(Date dateTime, boolean fraction) throws ASN1Exception {
        this.init(dateTime, fraction, GeneralizedTimeType.getInstance());
    }

    private void init(Date dateTime, boolean fraction, ASN1Type type) throws ASN1Exception {
        // Fields are read in UTC, so the encoding can end in 'Z' whatever the default time zone
        // is.
        Calendar frm = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        frm.setTime(dateTime);
        int y = frm.get(Calendar.YEAR);
        if (y > 9999 || y < 0) {
            throw new ASN1Exception("bad year " + y);
        }
        // Calendar months count from 0 and ASN.1 months from 1, so January becomes 01.
        int M = frm.get(Calendar.MONTH) + 1;
        int d = frm.get(Calendar.DATE);
        int h = frm.get(Calendar.HOUR_OF_DAY);
        int m = frm.get(Calendar.MINUTE);
        int s = frm.get(Calendar.SECOND);
        int millis = frm.get(Calendar.MILLISECOND);
        // Plain form: 12:34:56 ends the text in 123456Z, 15 bytes in all. Each char is an ASCII
        // digit or 'Z', so the narrowing cast keeps it unchanged.
        if (!fraction || millis == 0) {
            String sb = getTimeFormat(y, M, d, h, m, s, false, 0);
            this.encode = new byte[sb.length()];
            char[] c = sb.toCharArray();
            for (int i = 0; i < this.encode.length; i++) {
                this.encode[i] = (byte) c[i];
            }
        } else {
            String timeformat = getTimeFormat(y, M, d, h, m, s, true, millis);
            char[] c = timeformat.toCharArray();
            // c has 18 chars ending in three fraction digits, and j becomes the count kept. For
            // 120 ms j drops to 17, keeping .12; for 5 ms nothing drops, keeping .005. If all
            // three digits were zero, j would fall to 14 and drop the dot, but millis is non-zero
            // on this branch.
            int j = c.length;
            // strip trailing zeros of the fraction
            if (c[j - 1] == '0') {
                --j;
                if (c[j - 1] == '0') {
                    --j;
                    if (c[j - 1] == '0') j -= 2;
                }
            }
            // One extra slot holds the 'Z' appended after the kept chars, so 120 ms gives 17 chars
            // plus 'Z', 18 bytes.
            this.encode = new byte[j + 1];
            for (int i = 0; i < this.encode.length - 1; i++) {
                this.encode[i] = (byte) c[i];
            }
            this.encode[this.encode.length - 1] = (byte) 'Z';
        }
        // The Date is kept as given, so getTime returns the caller's instant with its milliseconds
        // even when no fraction is encoded.
        this.time = dateTime;
        this.type = type;
    }

    /**
     * Lays out YYYYMMDDHHMMSS in the first 14 chars. Char 14 is 'Z' for the 15-char form, or '.'
     * followed by three millisecond digits for the 18-char form, which init trims and closes with
     * 'Z'.
     */
    private static String getTimeFormat(int y, int M, int d, int h, int m, int s, boolean fraction, int millis) {
        int length;
        if (fraction) length = 18;
        else length = 15;
        char[] c = new char[length];
        writeInt(c, 0, y, 4);
        writeInt(c, 4, M, 2);
        writeInt(c, 6, d, 2);
        writeInt(c, 8, h, 2);
        writeInt(c, 10, m, 2);
        writeInt(c, 12, s, 2);
        if (fraction) {
            c[14] = '.';
            writeInt(c, 15, millis, 3);
        } else {
            c[14] = 'Z';
        }
        return new String(c);
    }

    /**
     * Right-aligns the decimal digits of value in a field of length chars and zero-fills the left,
     * so month 3 at width 2 gives 03 and millis 5 at width 3 gives 005. If the value has more
     * digits than the field, only the first length digits are copied; the year check and the
     * millisecond range keep the callers' values within their widths.
     */
    private static void writeInt(char[] data, int offset, int value, int length) {
        char[] c = new java.lang.Integer(value).toString().toCharArray();
        for (int i = 0; i < length; i++) {
            data[offset + i] = '0';
        }
        int nbyte;
        if (c.length < length) {
            offset += length - c.length;
            nbyte = c.length;
        } else nbyte = length;
        for (int i = 0; i < nbyte; i++) {
            data[offset + i] = c[i];
        }
    }

    /**
     * Parses received content and keeps the array itself as the encoding. The first 14 bytes must
     * be ASCII digits. After them may come nothing, a 'Z', or a '.' fraction, and then a 'Z' or a
     * +hhmm/-hhmm offset.
     */
    GeneralizedTime(byte[] value) throws ASN1Exception {
        this.encode = value;
        this.type = GeneralizedTimeType.getInstance();
        if (value.length < 14) throw new ASN1Exception("bad GeneralizedTime encode length");
        for (int i = 0; i < 14; i++) {
            if (value[i] < '0' || value[i] > '9') throw new ASN1Exception("bad GeneralizedTime encode format");
        }
        int y, M, d, h, m, s;
        y = GetInteger(value, 0, 4);
        M = GetInteger(value, 4, 2);
        d = GetInteger(value, 6, 2);
        h = GetInteger(value, 8, 2);
        m = GetInteger(value, 10, 2);
        s = GetInteger(value, 12, 2);
        // Each field is only bounded, not checked against its month, so day 31, hour 24, minute 60
        // and second 61 are all accepted here.
        if (M <= 0 || M > 12) throw new ASN1Exception("bad GeneralizedTime month value");
        if (d <= 0 || d > 31) throw new ASN1Exception("bad GeneralizedTime day value");
        if (h > 24) throw new ASN1Exception("bad GeneralizedTime hour value");
        if (m > 60) throw new ASN1Exception("bad GeneralizedTime minute value");
        if (s > 61) throw new ASN1Exception("bad GeneralizedTime second value");
        // Exactly 14 digits with no zone are read in the JVM default time zone, with zero
        // milliseconds.
        if (value.length == 14) {
            // no zone designator: local time
            Calendar c = Calendar.getInstance();
            c.set(y, M - 1, d, h, m, s);
            c.set(Calendar.MILLISECOND, 0);
            this.time = c.getTime();
            return;
        }
        // Fifteen bytes must end in 'Z' and are read as UTC with zero milliseconds.
        if (value.length == 15) {
            if (value[14] != 'Z') throw new ASN1Exception("bad GeneralizedTime encode format");
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            c.set(y, M - 1, d, h, m, s);
            c.set(Calendar.MILLISECOND, 0);
            this.time = c.getTime();
            return;
        }
        int len = value.length;
        // A trailing 'Z' marks the time as UTC, whether or not a fraction comes before it.
        boolean isUTCFlag = !(value[len - 1] != 'Z');
        int millis = 0;
        int c = 14;
        // A fraction needs at least one digit after the dot; the loop leaves c at the first
        // non-digit or at len.
        if (value[14] == '.') {
            if (15 == len || value[15] < '0' || value[15] > '9') throw new ASN1Exception("bad GeneralizedTime encode format");
            for (c = 15; c < len; c++) {
                if (value[c] < '0' || value[c] > '9') break;
            }
            // Only the first three fraction digits count, scaled to milliseconds: .5 gives 500,
            // .25 gives 250, and .123456 gives 123.
            millis = (value[15] - '0') * 100;
            if ((c - 15) > 1) millis += (value[16] - '0') * 10;
            if ((c - 15) > 2) millis += value[17] - '0';
        }
        int t = 1;
        // Anything left after the digits or fraction, or a trailing 'Z', leads here. A lone 'Z'
        // right after them falls through to the UTC calendar below.
        if (c != len || isUTCFlag) {
            if (c + 1 == len && isUTCFlag) {
            } else {
                // zone offset: +hhmm or -hhmm
                if (value[c] == '+') t = -1;
                else if (value[c] == '-') {
                    t = 1;
                } else throw new ASN1Exception("bad GeneralizedTime encode format");
                // The sign must be followed by exactly four bytes, hhmm, with nothing after them,
                // so an offset followed by 'Z' is refused.
                if (value.length - c - 1 != 4) throw new ASN1Exception("bad GeneralizedTime encode format");
                // A '-' offset keeps t at 1 so the offset is added, while '+' sets t to -1 so it
                // is subtracted; 12:00:00+0130 gives 10:30:00 UTC.
                int hh = GetInteger(value, c + 1, 2);
                int hm = GetInteger(value, c + 3, 2);
                if (hh > 24) throw new ASN1Exception("bad GeneralizedTime hour2 value");
                if (hm > 60) throw new ASN1Exception("bad GeneralizedTime minute2 value");
                Calendar cd = Calendar.getInstance();
                // Fields are set in UTC and then shifted by the offset, which yields the UTC
                // instant.
                cd.setTimeZone(TimeZone.getTimeZone("UTC"));
                cd.set(y, M - 1, d, h, m, s);
                cd.set(Calendar.MILLISECOND, millis);
                cd.add(Calendar.HOUR_OF_DAY, t * hh);
                cd.add(Calendar.MINUTE, t * hm);
                this.time = cd.getTime();
                return;
            }
        }
        // Reached with only a fraction or nothing after the digits: the calendar is UTC when the
        // text ends in 'Z', else the default zone.
        Calendar cd = Calendar.getInstance();
        if (isUTCFlag) {
            cd.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        cd.set(y, M - 1, d, h, m, s);
        cd.set(Calendar.MILLISECOND, millis);
        this.time = cd.getTime();
    }

    /**
     * Builds a decimal number from length ASCII digits and does no digit check of its own.
     */
    private int GetInteger(byte[] value, int offset, int length) {
        int ret = 0;
        for (int i = 0; i < length; i++) {
            ret *= 10;
            ret += value[i + offset] - '0';
        }
        return ret;
    }

    /**
     * Counts the encoded content bytes, for example 15 for the plain form built from a Date.
     */
    public long getContentLength() {
        return encode.length;
    }

    public ASN1Type getASN1Type() {
        return type;
    }

    byte[] getEncode() {
        return encode;
    }

    /**
     *
     * get the Date represented by this GeneralizedTime object.
     *
     */
    public Date getTime() throws ASN1Exception {
        // A missing Date is reported as ASN1Exception rather than returned as null.
        if (time == null) throw new ASN1Exception("bad GeneralizedTime");
        return time;
    }

    /**
     *
     * Compare this object with the specified object. This method returns true if
     * the encode format of this object and the specified object is equal, otherwise, returns false.
     *
     */
    public boolean equals(java.lang.Object value) {
        // Equality is on encoded bytes, so the same instant written with 'Z' and with an offset
        // compares unequal.
        if (value instanceof GeneralizedTime) {
            GeneralizedTime oid = (GeneralizedTime) value;
            int length = encode.length;
            byte[] buf = oid.getEncode();
            if (length != buf.length) return false;
            for (int i = 0; i < length; i++) {
                if (buf[i] != encode[i]) return false;
            }
            return true;
        } else return false;
    }

    public int getTagClass() {
        return 0x00;
    }

    public int getTagNumber() {
        // Universal tag 24, the one GeneralizedTimeType.matchTag accepts.
        return 0x18;
    }

    public boolean isConstructed() {
        return false;
    }

    public boolean isIndefiniteFormLength() {
        return false;
    }
}
