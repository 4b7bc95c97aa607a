package net.belrerix.pki.algorithm.ecc;


import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * An SM2 ciphertext: C1 the point kG, C2 the masked message, C3 the hash. Encoded as SEQUENCE {
 * x INTEGER, y INTEGER, hash OCTET STRING, cipherText OCTET STRING }.
 */
public final class SM2Cipher {
    private final Point c1;
    private final byte[] c2;
    private final byte[] c3;

    SM2Cipher(Point c1, byte[] c2, byte[] c3) {
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    public Point getC1() {
        return c1;
    }

    public byte[] getC2() {
        return c2;
    }

    public byte[] getC3() {
        return c3;
    }

    public byte[] encode() {
        try {
            ASN1Encodable[] items = {new ASN1Integer(c1.getX()), new ASN1Integer(c1.getY()), new DEROctetString(c3), new DEROctetString(c2)};
            return new DERSequence(items).getEncoded(ASN1Encoding.DER);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
