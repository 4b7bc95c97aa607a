/*
 * Validates and holds the content octets of a UTCTime. Only a fixed set of lengths is accepted,
 * and each two-digit field's range is checked before the array is stored without copying.
 */
package net.belrerix.pki.encoding.asn1;

/**
 * UTCTime: YYMMDDhhmm[ss] followed by Z or a +hhmm/-hhmm offset. The content octets are kept as
 * received.
 */
public final class UTCTime extends ASN1Object {
    private final byte[] encode;

    UTCTime(byte[] encode) throws ASN1Exception {
        int len = encode.length;
        int zone;
        // 11 or 13 octets end in Z, without or with seconds; 15 or 17 octets end in a five-octet
        // sign-and-offset. zone indexes the Z or the sign: for example, 11 octets give 10, and 17
        // octets give 12.
        if (len == 11 || len == 13) {
            zone = len - 1;
            if (encode[zone] != 'Z') {
                throw new ASN1Exception("bad UTCTime zone");
            }
        } else if (len == 15 || len == 17) {
            zone = len - 5;
            if (encode[zone] != '+' && encode[zone] != '-') {
                throw new ASN1Exception("bad UTCTime zone");
            }
            check(encode, zone + 1, 0, 23);
            check(encode, zone + 3, 0, 59);
        } else {
            throw new ASN1Exception("bad UTCTime length " + len);
        }
        check(encode, 0, 0, 99);
        check(encode, 2, 1, 12);
        check(encode, 4, 1, 31);
        check(encode, 6, 0, 23);
        check(encode, 8, 0, 59);
        // zone is 12 only for the 13- and 17-octet forms, which carry seconds at positions 10 and
        // 11. The day is checked against 1..31 whatever the month.
        if (zone == 12) {
            check(encode, 10, 0, 59);
        }
        this.encode = encode;
    }

    /**
     * Reads the two ASCII digits at pos and pos+1 and requires their value to lie in min..max. A
     * non-digit fails before the range test.
     */
    private static void check(byte[] b, int pos, int min, int max) throws ASN1Exception {
        int hi = b[pos] - '0';
        int lo = b[pos + 1] - '0';
        if (hi < 0 || hi > 9 || lo < 0 || lo > 9 || hi * 10 + lo < min || hi * 10 + lo > max) {
            throw new ASN1Exception("bad UTCTime field at " + pos);
        }
    }

    byte[] getEncode() {
        return encode;
    }

    @Override
    public int getTagClass() {
        return 0;
    }

    @Override
    public int getTagNumber() {
        return 23;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public boolean isIndefiniteFormLength() {
        return false;
    }

    @Override
    public long getContentLength() {
        return encode.length;
    }

    @Override
    public ASN1Type getASN1Type() {
        return UTCTimeType.getInstance();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares raw octets, so the same instant written with Z and with +0000 gives unequal
        // objects.
        return obj instanceof UTCTime && java.util.Arrays.equals(((UTCTime) obj).encode, encode);
    }
}
