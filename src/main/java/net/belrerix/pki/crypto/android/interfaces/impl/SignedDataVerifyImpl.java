/*
 * Verifies signed data through a single held SignedData instance, either in one call or as an
 * init, update, final sequence for attached or detached signatures. Each entry point that starts a
 * verification first releases any previous instance and builds a new one with the stored verify
 * level and validity flag, so those settings must be made before the init call to take effect. The
 * update and final methods, timestamping and certificate listing all work on whatever instance the
 * last init or one-shot call left behind, and they throw if there is none.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.SignedData;
import net.belrerix.pki.Util;
import net.belrerix.pki.crypto.android.http.OkHttpManager;
import net.belrerix.pki.crypto.android.interfaces.SignedDataVerifyInterface;
import net.belrerix.pki.encoding.asn1.pki.AlgorithmIdentifier;
import net.belrerix.pki.encoding.asn1.pki.tsp.HttpGetTimeStamp;

public class SignedDataVerifyImpl implements SignedDataVerifyInterface {

    /**
     * Current verification state; it is null before any init call and after free, which is what
     * the "call ... first" checks test.
     */
    private SignedData m_sign = null;

    /**
     * Copied into every new SignedData, so changing these mid-sequence affects only the next init
     * or one-shot call.
     */
    private int verifyLevel = 1;
    private boolean verifyValidity = true;


    @Override
    public void setVerifyLevel(int VerifyLevel) throws PkiException {
        verifyLevel = VerifyLevel;
        // Only level 1 clears the validity check, and no path sets the flag back to true, so once
        // it is cleared it stays off for this object.
        if (verifyLevel == 1) {
            verifyValidity = false;
        }
    }

    @Override
    public boolean signedDataVerify(final byte[] oriData,
                                    final byte[] signedData) throws PkiException {
        // Verifies against the whole array, from offset 0 for its full length.
        return signedDataVerify2(oriData, 0, oriData.length, signedData);
    }

    @Override
    public boolean signedDataVerify2(final byte[] oriData, int offset, int oriLen,
                                     final byte[] signedData) throws PkiException {

        if (oriData == null || oriData.length == 0 ||
                signedData == null || signedData.length == 0 || oriLen == 0) {
            throw new PkiException("Invalid params");
        }

        // Releases the instance from any earlier call so an unfinished sequence cannot carry over
        // into this one.
        free();

        m_sign = new SignedData(false);
        m_sign.keepTbs(true);
        //设置验证级别
        m_sign.setVerifyLevel(verifyLevel);
        //是否验证有效期
        m_sign.setVerifyValidity(verifyValidity);


        // Detached signatures carry no content, so the caller's bytes are checked directly;
        // attached ones are parsed and their embedded content is compared below.
        if (SignedData.isDetachedSign(signedData)) {
            return m_sign.detachedVerify(oriData, offset, oriLen, signedData);
        }

        // A null result means no embedded content came back, which counts as a failed match rather
        // than an error.
        byte[] p7Contents = m_sign.verify(signedData);
        if (p7Contents == null) {
            return false;
        }

        // Copies only the requested window, so offset 2 and oriLen 3 on a 5-byte array take bytes
        // 2 to 4 and the comparison ignores the rest.
        byte[] data = new byte[oriLen];
        System.arraycopy(oriData, offset, data, 0, oriLen);

        if (Arrays.equals(data, p7Contents)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean isDetachedSignedData(final byte[] data) throws PkiException {
        return SignedData.isDetachedSign(data);
    }

    @Override
    public boolean isSignedData(final byte[] data) throws PkiException {
        return SignedData.isSign(data);
    }

    @Override
    public boolean detachedVerifyInit(final byte[] signedData,
                                      int offset,
                                      int signedLen) throws PkiException {
        if (signedData == null || signedData.length == 0) {
            throw new PkiException("Invalid params");
        }

        free();

        m_sign = new SignedData(false);
        m_sign.keepTbs(true);

        //设置验证级别
        m_sign.setVerifyLevel(verifyLevel);
        //是否验证有效期
        m_sign.setVerifyValidity(verifyValidity);

        // The result of init is not inspected; this returns true whenever no exception is thrown,
        // and the same holds for update and final below.
        m_sign.detachedVerifyInit(signedData, offset, signedLen);
        return true;
    }

    @Override
    public boolean detachedVerifyUpdate(final byte[] oriData, int offset, int oriLen) throws PkiException {
        if (m_sign == null) {
            throw new PkiException("call detachedVerifyInit first");
        }
        if (oriData == null || oriData.length == 0) {
            throw new PkiException("Invalid params");
        }

        m_sign.detachedVerifyUpdate(oriData, offset, oriLen);
        return true;
    }

    @Override
    public boolean detachedVerifyFinal() throws PkiException {
        if (m_sign == null) {
            throw new PkiException("call detachedVerifyInit first");
        }
        m_sign.detachedVerifyFinal();
        return true;
    }

    @Override
    public boolean verifyInit() throws PkiException {
        free();

        m_sign = new SignedData(false);
        m_sign.keepTbs(true);

        //设置验证级别
        m_sign.setVerifyLevel(verifyLevel);
        //是否验证有效期
        m_sign.setVerifyValidity(verifyValidity);

        m_sign.verifyInit();
        return true;
    }

    @Override
    public byte[] verifyUpdate(final byte[] signedData, int oriOffest, int oriLen) throws PkiException {
        if (m_sign == null) {
            throw new PkiException("call verifyInit first");
        }
        if (signedData == null || signedData.length == 0 || oriLen == 0) {
            throw new PkiException("Invalid params");
        }

        // Returns whatever content SignedData yields for this chunk.
        return m_sign.verifyUpdate(signedData, oriOffest, oriLen);
    }

    @Override
    public boolean verifyFinal() throws PkiException {
        if (m_sign == null) {
            throw new PkiException("call verifyInit first");
        }
        m_sign.verifyFinal();
        return true;
    }

    @Override
    public byte[] addTimeStamp(String tspUrl) throws PkiException {
        if (m_sign == null) {
            throw new PkiException("call init first");
        }
        // The timestamp goes only to the last signer, index count - 1, and relies on the instance
        // kept from the preceding verification.
        int count = m_sign.getSignerCount();
        // attribute 22: the last signer's signature value
        String sign = m_sign.getStringAttribute(22, count - 1);

        HttpGetTimeStamp hgst = new HttpGetTimeStamp();
        hgst.setHttpImplement(new OkHttpManager());
        // SHA-1
        hgst.setHashAlgorithm(AlgorithmIdentifier.CreateAlgorithmIdentifier("1.3.14.3.2.26"));
        // The signature value arrives as hex text and is decoded to raw bytes for the timestamp
        // request.
        hgst.setData(Util.HexDecode(sign));//时间戳中的散列值
        hgst.getTimeStamp(tspUrl);
        byte[] token = hgst.getTimeStampToken();

        // id-aa-timeStampToken
        m_sign.addUnsignedAttribute(count - 1, "1.2.840.113549.1.9.16.2.14", Util.encodeSetOf(token));

        // Returns the whole signed data re-encoded with the new unsigned attribute.
        return m_sign.encode();
    }

    @Override
    public List<Certificate> getSignCerts() throws PkiException {
        if (m_sign == null) {
            throw new PkiException("call init first");
        }
        List<Certificate> certList = new ArrayList<>();
        int count = m_sign.getSignerCount();
        // Adds one certificate per signer, in signer index order.
        for (int i = 0; i < count; i++) {
            certList.add(m_sign.getSignCertificate(i));
        }
        return certList;
    }

    @Override
    public void free() {
        // Also called at the start of each new verification.
        if (m_sign != null) {
            m_sign.free();
        }
        m_sign = null;
    }
}
