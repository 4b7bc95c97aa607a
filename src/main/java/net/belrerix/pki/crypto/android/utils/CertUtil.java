/*
 * Certificate status helpers that parse X.509 certificates and CRLs with the platform
 * CertificateFactory, check a certificate's validity period, download a CRL, and build, send and
 * read OCSP requests. getCertOCSP builds its request with buildOCSPRequest against the issuer
 * taken from the certificate path and posts it. getOcspStatus can then read the returned bytes,
 * taking the issuer from the same path position. IOExceptions in the download methods are
 * rewrapped as PkiException, while getOcspStatus reports every failure as -1.
 */
package net.belrerix.pki.crypto.android.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.exceptions.CertNotActiveException;
import net.belrerix.pki.crypto.android.exceptions.CertOutOfDateException;
import net.belrerix.pki.crypto.android.exceptions.NetworkException;
import net.belrerix.pki.crypto.android.http.OkHttpManager;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;
import net.belrerix.pki.encoding.asn1.pki.ocsp.BasicOCSPResponse;
import net.belrerix.pki.encoding.asn1.pki.ocsp.CertID;
import net.belrerix.pki.encoding.asn1.pki.ocsp.OCSPRequestBuilder;
import net.belrerix.pki.encoding.asn1.pki.ocsp.OCSPResponse;
import net.belrerix.pki.encoding.asn1.pki.ocsp.RequestList;
import net.belrerix.pki.encoding.asn1.pki.ocsp.Responses;
import net.belrerix.pki.encoding.asn1.pki.ocsp.SingleRequest;
import net.belrerix.pki.encoding.asn1.pki.ocsp.SingleResponse;

import okhttp3.Response;

public class CertUtil {

    /**
     * Parses the bytes as a CRL and returns the encoding of the parsed object; input that is not a
     * CRL throws.
     */
    public static byte[] crlBytesData(byte[] crlBytes) throws Exception{
        InputStream is = new ByteArrayInputStream(crlBytes);
        CertificateFactory certFactory;
        certFactory = CertificateFactory.getInstance("X.509");
        X509CRL crlData = (X509CRL) certFactory.generateCRL(is);
        is.close();
        return crlData.getEncoded();
    }

    public static X509Certificate getX509Certificate(String b64Cert)throws Exception{
        X509Certificate x509Cert = null;
        // The string is turned into bytes with the platform default charset, so it must hold text
        // CertificateFactory accepts, such as Base64 between BEGIN and END CERTIFICATE lines.
        InputStream in = new ByteArrayInputStream(b64Cert.getBytes());
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        x509Cert = (X509Certificate) cf.generateCertificate(in);
        in.close();
        return x509Cert;
    }


    public static byte[] buildOCSPRequest(Certificate caCert, Certificate usrCert)throws PkiException {
        byte[] bReq = null;
        net.belrerix.pki.encoding.asn1.pki.X509Certificate caCrt = new net.belrerix.pki.encoding.asn1.pki.X509Certificate(caCert.derEncode());
        net.belrerix.pki.encoding.asn1.pki.X509Certificate usrCrt = new net.belrerix.pki.encoding.asn1.pki.X509Certificate(
                usrCert.derEncode());
        // The CertID names the user certificate by hashes of the CA's subject name and public key,
        // plus the user serial, so caCert must be the CA that issued usrCert.
        byte[] itemHash = Hash.computeHash(8192,
                caCrt.getSubject().getASN1Object().encode());

        byte[] publicKeyHash = Hash.computeHash(8192,
                caCrt.getSubjectPublicKeyInfo().getSubjectPublicKey().getValue());

        byte[] usrSerial = usrCrt.getSerialNumber();

        // The algorithm field declares SHA-1 (1.3.14.3.2.26) as the hash used for the two values
        // above.
        CertID certID = new CertID(AlgorithmIdentifier.CreateAlgorithmIdentifier("1.3.14.3.2.26"), itemHash, publicKeyHash,
                usrSerial);

        OCSPRequestBuilder reqBuilder = new OCSPRequestBuilder();
        RequestList requestList = new RequestList();
        // The request holds one certificate query with no extensions, and the user certificate is
        // also attached to it.
        SingleRequest sr = new SingleRequest(certID, null);
        requestList.add(sr);
        reqBuilder.setRequestList(requestList);
        reqBuilder.addCert(usrCrt);
        bReq = reqBuilder.build().derEncode();
        return bReq;
    }

    /**
     * 取证书 CRL
     */
    public static byte[] getCertCRL(String crlurl, Certificate cert) throws PkiException {
        try {
            if (TextUtils.isEmpty(crlurl)) {
                throw new PkiException("CRL地址为空,无法验证");
            }
            // A non-success status closes the response before throwing. On success the whole body
            // is read and returned as bytes.
            Response response = new OkHttpManager().get(crlurl);
            if (!response.isSuccessful()) {
                response.close();
                throw new NetworkException("网络错误");
            } else {
                return response.body().bytes();
            }
        } catch (IOException e) {
            throw new PkiException(e.getMessage());
        }
    }


    /**
     * 证书有效序验证
     *
     * @throws PkiException
     */
    public static void verifyCertValid(Certificate usrCert) throws PkiException {
        Date certExpiryTime = usrCert.getValidityEnd();
        Date certValidDate = usrCert.getValidityStart();
        Date curTime = Calendar.getInstance().getTime();
        // The comparisons are strict, so a current time exactly equal to the start or end date
        // passes.
        if (curTime.before(certValidDate)) {
            throw new CertNotActiveException("证书未生效");
        }
        if (curTime.after(certExpiryTime)) {
            throw new CertOutOfDateException("证书已过期");
        }
    }

    /**
     * 返回OCSP验证结果
     * A response not signed by cert's issuing CA (or its OCSP responder), or not of cert, reads -1.
     */
    public static int getOcspStatus(byte[] resp, Certificate cert) {
        int res = -1;
        try {
            OCSPResponse opResp = new OCSPResponse(resp);
            // Only a successful response (status 0) of the basic OCSP type is examined; anything
            // else leaves -1.
            if (opResp.getStatus() == 0
                    && opResp.getResponseType().equals("1.3.6.1.5.5.7.48.1.1")) {
                Certificate[] certpath = cert.buildCertPath();
                // The entry before the last in the built certificate path is passed as the issuer,
                // the same position getCertOCSP uses when building the request.
                SingleResponse singleService = getResponse(new BasicOCSPResponse(opResp.getResponse(), certpath[certpath.length - 2]));
                if (!singleService.getSerialNumber().equals(cert.toX509Certificate().getSerialNumber())) {
                    throw new PkiException("OCSP response is not of this certificate");
                }
                // Status type 0 maps to 1 (good), 1 to 0 (revoked), and 2 or any other type stays
                // -1. Every exception, including a serial mismatch or an empty response list, also
                // yields -1.
                switch (singleService.getCertStatus().getType()) {
                    case 0:
                        res = 1;
                        break;
                    case 1:
                        res = 0;
                        break;
                    case 2:
                        res = -1;
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /* 获取SingleResponse的过程 */
    private static SingleResponse getResponse(BasicOCSPResponse basicOcspResponse) throws Exception {

        // Only the first response is returned, since requests built here query one certificate; an
        // empty list gives null.
        Responses responses = basicOcspResponse.getResponses();

        if (responses.size() > 0)
            return responses.get(0);
        else
            return null;
    }

    /**
     * 获取证书的OCSP
     * @throws PkiException
     */
    public static byte[] getCertOCSP(String ocspurl, Certificate cert) throws PkiException {
        try {
            if (TextUtils.isEmpty(ocspurl)) {
                throw new PkiException("OCSP地址为空,无法验证");
            }
            Certificate[] certpath = null;
            try {
                // A path that cannot be built or has fewer than two entries has no issuer to name
                // in the request, so both cases throw.
                certpath = cert.buildCertPath();
            } catch (Exception e) {
                throw new PkiException("构建证书链失败，无法验证");
            }
            int iCertCount = certpath.length;
            if (certpath == null || iCertCount < 2) {
                throw new PkiException("构建证书链失败，无法验证");
            }
            Certificate caCert = certpath[iCertCount - 2];
            byte[] ocspReq = buildOCSPRequest(caCert, cert);
            // The DER request is posted through OkHttpManager. A failed status closes the response
            // before throwing, and a successful body is returned as raw bytes.
            Response response = new OkHttpManager().postOCSPRequest(ocspurl, ocspReq);
            if (!response.isSuccessful()) {
                response.close();
                throw new NetworkException("网络错误");
            } else {
                return response.body().bytes();
            }
        } catch (IOException e) {
            throw new PkiException(e.getMessage());
        }
    }

}
