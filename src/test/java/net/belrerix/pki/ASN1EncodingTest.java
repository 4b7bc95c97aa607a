/*
 * Checks the PKI classes against structures built separately with BouncyCastle. The bcCertificate
 * and bcCrl helpers make self-signed RSA certificates and CRLs in DER, signed with SHA256withRSA
 * over their to-be-signed parts. The tests feed these to X509Certificate, Certificate and
 * CertImpl. Other tests build a NoticeReference, compare its DER, decode it and re-encode it. They
 * also run a quoted-printable S/MIME text part through a hand-written decoder, and feed a
 * certificate cut one byte short to the decoder. Passing the same key pair to bcCertificate and
 * bcCrl makes the list's signature match the certificate's key.
 */
package net.belrerix.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V2TBSCertListGenerator;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Test;

import net.belrerix.pki.crypto.android.interfaces.impl.CertImpl;
import net.belrerix.pki.crypto.android.interfaces.impl.SmimeImpl;
import net.belrerix.pki.encoding.asn1.ASN1Exception;
import net.belrerix.pki.encoding.asn1.IA5String;
import net.belrerix.pki.encoding.asn1.pki.DisplayText;
import net.belrerix.pki.encoding.asn1.pki.NoticeReference;
import net.belrerix.pki.encoding.asn1.pki.X509Certificate;

public class ASN1EncodingTest {

    // a self-signed RSA certificate made by BouncyCastle
    static byte[] bcCertificate(BigInteger serial, X500Name name, Extension... extensions) throws Exception {
        // Makes a new key pair on each call, so certificates from separate calls have different
        // keys.
        return bcCertificate(rsaKeyPair(), serial, name, extensions);
    }

    /**
     * Makes a new 1024-bit RSA key pair. The CRL test keeps one pair to sign both its certificate
     * and its lists.
     */
    static java.security.KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    static byte[] bcCertificate(java.security.KeyPair kp, BigInteger serial, X500Name name, Extension... extensions) throws Exception {
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(serial));
        tbs.setSignature(sha256Rsa);
        // Issuer and subject are the same name, and the signature below uses the subject's own
        // private key, so the certificate is self-signed.
        tbs.setIssuer(name);
        tbs.setSubject(name);
        // The certificate is valid from one minute ago until one hour ahead. isInValidity holds
        // for any check made within that hour.
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3600000)));
        tbs.setSubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        // Extensions are set only when some are passed. Certificates without them have no
        // extensions block.
        if (extensions.length > 0) {
            tbs.setExtensions(new Extensions(extensions));
        }
        // The signature is computed over the DER of the to-be-signed part. The certificate is then
        // a SEQUENCE of that part, the algorithm and the signature bits.
        byte[] tbsDer = tbs.generateTBSCertificate().getEncoded();
        java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        s.update(tbsDer);
        ASN1Encodable[] cert = {tbs.generateTBSCertificate(), sha256Rsa, new DERBitString(s.sign())};
        return new DERSequence(cert).getEncoded();
    }

    @Test
    public void certificateMadeByBouncyCastleDecodesAndEncodesBack() throws Exception {
        X500Name name = new X500Name("CN=Dr. Test,O=Clinic,C=CN");
        // The serial is given in hexadecimal, and the same value is rebuilt below for comparison.
        byte[] der = bcCertificate(new BigInteger("1234567890abcdef", 16), name);

        X509Certificate cert = new X509Certificate(der);
        // The serial's top byte 0x12 is below 0x80, so toByteArray gives its eight bytes with no
        // leading sign byte. getSerialNumber is compared in that form.
        assertArrayEquals(new BigInteger("1234567890abcdef", 16).toByteArray(), cert.getSerialNumber());
        // The subject must re-encode to the same bytes BouncyCastle produced for the name.
        assertArrayEquals(name.getEncoded(), cert.getSubject().getASN1Object().encode());
        byte[] spki = org.bouncycastle.asn1.x509.Certificate.getInstance(der).getSubjectPublicKeyInfo().getEncoded();
        // The public key info is taken from BouncyCastle's own parse of the same DER, then
        // compared byte for byte.
        assertArrayEquals(spki, cert.getSubjectPublicKeyInfo().getASN1Object().encode());

        Certificate c = new Certificate(der);
        // The CN part of the subject name, without the other attributes.
        assertEquals("Dr. Test", c.getSubjectCN());
        // 1 is what getPublicKeyAlgorithm answers for this RSA key.
        assertEquals(1, c.getPublicKeyAlgorithm());
        assertTrue(c.isInValidity());
    }

    @Test
    public void certificateForNonRepudiationOnlyIsAnsweredNotSm2() throws Exception {
        // The key usage is marked critical with only nonRepudiation set, on a certificate whose
        // key is RSA.
        Extension ku = new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation).getEncoded());
        assertFalse(new CertImpl().isSm2(new Certificate(bcCertificate(BigInteger.TEN, new X500Name("CN=Dr. Test"), ku))));
    }

    @Test
    public void crlPastItsNextUpdateLeavesTheStatusUnknown() throws Exception {
        java.security.KeyPair kp = rsaKeyPair();
        X500Name name = new X500Name("CN=Dr. Test");
        Certificate cert = new Certificate(bcCertificate(kp, BigInteger.TEN, name));
        // now anchors both lists. The fresh list's nextUpdate is now plus one hour; the stale
        // list's is now minus one minute.
        long now = System.currentTimeMillis();
        // the issuer's own list, not naming the certificate: read while fresh, not once its next update has passed
        assertEquals(1, cert.verifyWithCrl(bcCrl(kp, name, new Date(now + 3600000))));
        // A list whose nextUpdate has passed gives -1, even though it is signed by the same key.
        assertEquals(-1, cert.verifyWithCrl(bcCrl(kp, name, new Date(now - 60000))));
    }

    static byte[] bcCrl(java.security.KeyPair kp, X500Name issuer, Date nextUpdate) throws Exception {
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V2TBSCertListGenerator tbs = new V2TBSCertListGenerator();
        tbs.setSignature(sha256Rsa);
        tbs.setIssuer(issuer);
        // thisUpdate is fixed at two hours before nextUpdate. The fresh list's window therefore
        // spans now, and the stale list's window closed a minute before the test.
        tbs.setThisUpdate(new Time(new Date(nextUpdate.getTime() - 7200000)));
        tbs.setNextUpdate(new Time(nextUpdate));
        ASN1Encodable list = tbs.generateTBSCertList();
        java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        // The list is signed over its DER. No revoked entries are added, so the certificate never
        // appears in it.
        s.update(list.toASN1Primitive().getEncoded());
        ASN1Encodable[] crl = {list, sha256Rsa, new DERBitString(s.sign())};
        return new DERSequence(crl).getEncoded();
    }

    @Test
    public void builtStructureDecodesToTheSameValues() throws Exception {
        // The organization is an IA5String. Notice number 1 needs one content byte and 300 needs
        // two.
        NoticeReference ref = new NoticeReference(new DisplayText(new IA5String("Clinic")), new int[] {1, 300});
        byte[] der = ref.getASN1Object().encode();
        // SEQUENCE { IA5String "Clinic", SEQUENCE { INTEGER 1, INTEGER 300 } }
        assertArrayEquals(new byte[] {0x30, 0x11, 0x16, 0x06, 'C', 'l', 'i', 'n', 'i', 'c', 0x30, 0x07, 0x02, 0x01, 0x01, 0x02, 0x02, 0x01, 0x2c}, der);

        // Decoding must give back the same organization and numbers, and re-encoding must
        // reproduce the same bytes.
        NoticeReference back = NoticeReference.decode(der);
        assertEquals("Clinic", ((IA5String) back.getOrganization().getASN1Object()).getString());
        assertArrayEquals(new int[] {1, 300}, back.getNoticeNumbers());
        assertArrayEquals(der, back.getASN1Object().encode());
    }

    @Test
    public void quotedPrintableMessageTextDecodesAsQuotedPrintable() throws Exception {
        String content = "复诊提醒: 请按时服药 a=b";
        // Only the content and the transfer-encoding name are set. The other arguments are null,
        // false or 0.
        byte[] mime = new SmimeImpl().createDataAndAttachedmentSmime(null, null, null, false, content, null, null, 0, "quoted-printable");
        String text = new String(mime, "UTF-8");
        // the text part's last header and its body, up to the closing boundary
        Matcher part = Pattern.compile("Content-Transfer-Encoding: (\\S+)\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(text);
        assertTrue(text, part.find());
        assertEquals("quoted-printable", part.group(1));
        // decoded as a mail reader does: soft line breaks dropped, "=XX" read as an octet
        String body = part.group(2).replace("=\r\n", "");
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        for (int i = 0; i < body.length(); i++) {
            // Only '=' followed by two upper-case hex digits is read as an octet. "=3D" becomes
            // '=', and any other '=' is copied unchanged.
            if (body.charAt(i) == '=' && body.substring(i + 1).matches("(?s)[0-9A-F]{2}.*")) {
                decoded.write(Integer.parseInt(body.substring(i + 1, i + 3), 16));
                // Skips the two hex digits just used. The loop's own increment then moves past
                // them, so '=' and both digits are consumed.
                i += 2;
            } else {
                decoded.write(body.charAt(i));
            }
        }
        // The collected bytes are read as UTF-8, so the Chinese text must survive as its encoded
        // octets.
        assertEquals(text, content, decoded.toString("UTF-8"));
    }

    @Test(expected = ASN1Exception.class)
    public void truncatedCertificateRaisesTheASN1Exception() throws Exception {
        byte[] der = bcCertificate(BigInteger.ONE, new X500Name("CN=x"));
        // One byte short, the outer SEQUENCE's length claims more bytes than remain, and decoding
        // must end in ASN1Exception.
        byte[] cut = new byte[der.length - 1];
        System.arraycopy(der, 0, cut, 0, cut.length);
        new X509Certificate(cut);
    }
}
