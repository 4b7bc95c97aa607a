/*
 * Holds an ECC signature pair (r, s) and converts it to and from a DER SEQUENCE of two INTEGERs;
 * ECCPublicKey reads r and s directly.
 */
package net.belrerix.pki.algorithm.ecc;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * An ECC signature (r, s); encoded as SEQUENCE { r INTEGER, s INTEGER }.
 */
public final class ECCSignature {
    final BigInteger r;
    final BigInteger s;

    ECCSignature(BigInteger r, BigInteger s) {
        this.r = r;
        this.s = s;
    }

    /**
     * @return the signature, or null if the encoding is bad
     */
    public static ECCSignature parse(byte[] encode) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(encode);
            // Requiring that the DER re-encoding equal the input rejects non-DER forms of the same
            // values.
            if (seq.size() != 2 || !java.util.Arrays.equals(seq.getEncoded(ASN1Encoding.DER), encode)) {
                return null;
            }
            BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
            BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            // Zero or negative values are refused, and any parsing exception also gives null.
            if (r.signum() <= 0 || s.signum() <= 0) {
                return null;
            }
            return new ECCSignature(r, s);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] encode() {
        try {
            return new DERSequence(new ASN1Encodable[] {new ASN1Integer(r), new ASN1Integer(s)}).getEncoded(ASN1Encoding.DER);
        } catch (java.io.IOException e) {
            // IOException is rethrown unchecked, so encode declares no exception.
            throw new IllegalStateException(e);
        }
    }
}
