package standin.cloudkey;

import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Calendar;

/**
 * The cloud-key server's PDF seal (seal/pdfseal) in the stand-in: draws the account's seal picture
 * at the given place and page and adds a PDF signature (adbe.pkcs7.detached, SHA-256 with RSA)
 * made with the account's key and certificate.
 */
final class PdfSeal {

    static byte[] seal(byte[] pdf, byte[] picture, JSONObject position, JSONObject size,
                       final PrivateKey key, final X509Certificate cert) throws IOException {
        ByteArrayOutputStream drawn = new ByteArrayOutputStream();
        PDDocument doc = PDDocument.load(pdf);
        try {
            PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(Math.max(position.getIntValue("signOption"), 1) - 1),
                    PDPageContentStream.AppendMode.APPEND, true, true);
            cs.drawImage(PDImageXObject.createFromByteArray(doc, picture, "seal"), position.getIntValue("x"), position.getIntValue("y"),
                    size.getIntValue("width"), size.getIntValue("height"));
            cs.close();
            doc.save(drawn);
        } finally {
            doc.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc = PDDocument.load(drawn.toByteArray());
        try {
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            signature.setName(cert.getSubjectX500Principal().getName());
            signature.setSignDate(Calendar.getInstance());
            doc.addSignature(signature, new SignatureInterface() {
                @Override
                public byte[] sign(InputStream content) throws IOException {
                    try {
                        return signedData(content, key, cert);
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                }
            });
            doc.saveIncremental(out);
        } finally {
            doc.close();
        }
        return out.toByteArray();
    }

    /** PKCS#7 SignedData, detached, over the signed byte ranges. */
    private static byte[] signedData(InputStream content, PrivateKey key, X509Certificate cert) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] b = new byte[8192];
        int n;
        while ((n = content.read(b)) > 0) {
            sha256.update(b, 0, n);
        }
        AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        ASN1EncodableVector attrs = new ASN1EncodableVector();
        attrs.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType, new DERSet(PKCSObjectIdentifiers.data)));
        attrs.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DERSet(new DEROctetString(sha256.digest()))));
        DERSet signedAttrs = new DERSet(attrs);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update(signedAttrs.getEncoded(ASN1Encoding.DER));
        Certificate c = Certificate.getInstance(cert.getEncoded());
        SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(c.getIssuer(), c.getSerialNumber().getValue()),
                digestAlg, signedAttrs, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(s.sign()), null);
        SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(digestAlg), new ContentInfo(PKCSObjectIdentifiers.data, null),
                new DERSet(c), null, new DERSet(signer));
        return new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded(ASN1Encoding.DER);
    }
}
