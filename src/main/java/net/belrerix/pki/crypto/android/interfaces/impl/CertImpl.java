/*
 * Gathers certificates from every device known to DeviceManager, filters them by usage, lets the
 * user pick one when several match, and checks revocation through CRL or OCSP.
 * getAllCertsFromDevice feeds getCertListByType, which both the list methods and the single-pick
 * methods call. The single-pick methods show a SelectCertUtil chooser on the activity held by
 * PKISetting, or on the application context when there is none. Both revocation checks turn the
 * same status codes into an exception or into returned CRL or OCSP data.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.core.DeviceItem;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.core.BelrerixCert;
import net.belrerix.pki.crypto.android.exceptions.CertRevokedException;
import net.belrerix.pki.crypto.android.exceptions.UserCancelException;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.interfaces.CertInterface;
import net.belrerix.pki.crypto.android.utils.CertUtil;
import net.belrerix.pki.crypto.android.utils.SelectCertUtil;

public class CertImpl implements CertInterface {

    /**
     * Wraps each device certificate in a BelrerixCert and keeps only active, unexpired ones. Null
     * device slots are skipped, and a certificate that fails to wrap is logged and skipped, so one
     * bad entry never stops the scan.
     */
    private ArrayList<BelrerixCert> getAllCertsFromDevice() {
        ArrayList<BelrerixCert> certs = new ArrayList<>();

        int count = DeviceManager.getInstance().getCount();
        for (int i = 0; i < count; i++) {
            DeviceItem item = DeviceManager.getInstance().getItem(i);
            if (item == null)
                continue;

            for (net.belrerix.pki.Certificate pkiCert : item.getCerts()) {
                try {
                    BelrerixCert belrerixCert = new BelrerixCert(pkiCert);
                    if (belrerixCert.isActive() && !belrerixCert.isExpired())
                        certs.add(belrerixCert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return certs;
    }

    /**
     * A null certType or "BothEncSign" keeps every certificate, while "Signature" and "Encrypt"
     * keep that type plus Both, so a Both certificate shows up in both the sign list and the
     * encryption list. Any other string matches no branch and gives an empty list. Each result is
     * rebuilt from its PEM text.
     */
    private ArrayList<net.belrerix.pki.Certificate> getCertListByType(String certType) throws PkiException {
        ArrayList<net.belrerix.pki.Certificate> certInfos = new ArrayList<>();
        ArrayList<BelrerixCert> certs = getAllCertsFromDevice();

        for (int i = 0; i < certs.size(); i++) {
            BelrerixCert cert = certs.get(i);

            if (cert.isExpired()) {
                continue;
            }

            if (certType == null || certType.equalsIgnoreCase("BothEncSign")) {
                certInfos.add(new net.belrerix.pki.Certificate(cert.getPemCode()));
            } else if (certType.equalsIgnoreCase("Signature")) {
                if (cert.getCertType() == BelrerixCert.CertTypeEnum.Signature ||
                        cert.getCertType() == BelrerixCert.CertTypeEnum.Both) {
                    certInfos.add(new net.belrerix.pki.Certificate(cert.getPemCode()));
                }
            } else if (certType.equalsIgnoreCase("Encrypt")) {
                if (cert.getCertType() == BelrerixCert.CertTypeEnum.Encrypt ||
                        cert.getCertType() == BelrerixCert.CertTypeEnum.Both) {
                    certInfos.add(new net.belrerix.pki.Certificate(cert.getPemCode()));
                }
            }
        }
        return certInfos;
    }

    /**
     * 获取当前签名证书列表
     * @return 证书列表
     * @throws PkiException 异常
     */
    @Override
    public List<net.belrerix.pki.Certificate> getSignCertList() throws PkiException {
        return getCertListByType("Signature");
    }

    /**
     * 弹出证书选择对话框，获取单独的签名证书
     * @return 选中的签名证书
     * @throws PkiException 异常
     */
    @Override
    public synchronized net.belrerix.pki.Certificate getSingleSignCert() throws PkiException {
        List<net.belrerix.pki.Certificate> signCerts = getCertListByType("Signature");
        // No match returns null rather than throwing, and exactly one match is returned without
        // showing any dialog.
        if (signCerts == null || signCerts.isEmpty()) {
            return null;
        }

        if (signCerts.size() == 1) {
            return signCerts.get(0);
        }

        // The chooser needs a Context, so the activity is tried first and the application context
        // is the fallback.
        Context context = PKISetting.getInstance().getActivity();
        if (null == context) {
            context = PKISetting.getInstance().getApplicationContext();
        }

        SelectCertUtil selectCertUtil = new SelectCertUtil(context, signCerts);
        net.belrerix.pki.Certificate signCert = selectCertUtil.getCert();
        // A null pick is reported as UserCancelException, which callers can tell apart from the
        // null returned when no signing certificate exists.
        if (signCert == null) {
            throw new UserCancelException("用户取消");
        }
        return signCert;
    }

    /**
     * 返回加密证书列表
     * @return 证书列表
     * @throws PkiException 异常
     */
    @Override
    public List<net.belrerix.pki.Certificate> getEncCertList() throws PkiException {
        return getCertListByType("Encrypt");
    }

    /**
     * 弹出证书选择对话框，获取单独的加密证书
     * @return 选中的加密证书
     * @throws PkiException 异常
     */
    @Override
    public synchronized net.belrerix.pki.Certificate getSingleEncCert() throws PkiException {
        // Same flow as getSingleSignCert, but over encryption certificates: none gives null, one
        // is returned directly, and several open the chooser.
        List<net.belrerix.pki.Certificate> encCerts = getCertListByType("Encrypt");
        if (encCerts == null || encCerts.isEmpty()) {
            return null;
        }

        if (encCerts.size() == 1) {
            return encCerts.get(0);
        }

        Context context = PKISetting.getInstance().getActivity();
        if (null == context) {
            context = PKISetting.getInstance().getApplicationContext();
        }

        SelectCertUtil selectCertUtil = new SelectCertUtil(context, encCerts);
        net.belrerix.pki.Certificate encCert = selectCertUtil.getCert();
        if (encCert == null) {
            throw new UserCancelException("用户取消");
        }
        return encCert;
    }

    /**
     * 验证证书有效性，返回CRL包，以备后续验证使用
     * @param cert Certificate实例
     * @param crlUrl url，可为空，或者自定义的url
     * @return CRL内容
     * @throws PkiException 异常
     */
    @Override
    public byte[] verifyCertByCrl(Certificate cert, String crlUrl) throws PkiException {
        // A caller-supplied URL takes precedence; a null or empty one falls back to the CRL
        // address stored in the certificate.
        if (TextUtils.isEmpty(crlUrl)) {
            // 56: 证书中的CRL地址属性
            crlUrl = cert.getAttribute(56);
        }
        byte[] crlData = CertUtil.getCertCRL(crlUrl, cert);

        int crlRet = cert.verifyWithCrl(crlData);
        // verifyWithCrl results map as follows: 1 returns the CRL, 0 means the certificate is
        // revoked, -2 means the CA is revoked, and -1 means unknown status. Any other value is
        // treated like 1, so 3, for example, returns crlData.
        switch (crlRet) {
            case 0:
                throw new CertRevokedException("证书已吊销");
            case 1:
                return crlData;
            case -1:
                throw new PkiException("证书状态未知");
            case -2:
                throw new CertRevokedException("CA证书已吊销");
            default:
                return crlData;
        }
    }

    /**
     * 是否为SM2证书
     * @param cert Certificate实例
     * @return 是否
     * @throws PkiException 异常
     */
    @Override
    public boolean isSm2(Certificate cert) throws PkiException {
        // publicKey stays null until a getPublicKey call succeeds, so the finally block frees only
        // a key that was actually obtained, even when an exception is thrown.
        net.belrerix.pki.PublicKey publicKey = null;
        try {
            int kuValue = cert.getKeyUsage();
            // Key-usage bit 1 selects 2 inside the validity period and 0x10000002 outside it.
            // Failing that, bit 8 selects 1, and with neither bit set 0x10000002 is used. For
            // example, kuValue 9 has bit 1 set, so bit 8 is never consulted.
            if ((kuValue & 1) != 0) {
                if (cert.isInValidity()) {
                    publicKey = cert.getPublicKey(2);
                } else {
                    publicKey = cert.getPublicKey(0x10000002);
                }
            } else if ((kuValue & 8) != 0) {
                publicKey = cert.getPublicKey(1);
            } else {
                publicKey = cert.getPublicKey(0x10000002);
            }
            return publicKey.isSM2();
        } finally {
            if (null != publicKey) {
                publicKey.free();
            }
        }
    }

    /**
     * 验证证书有效性，返回OCSP包，以备后续验证使用
     * @param cert Certificate实例
     * @param ocspUrl ocsp url，可为空，或者自定义的url
     * @return OCSP内容
     * @throws PkiException 异常
     */
    @Override
    public byte[] verifyCertByOcsp(Certificate cert, String ocspUrl) throws PkiException {
        // As in the CRL path, an empty or null ocspUrl falls back to the OCSP address stored in
        // the certificate.
        if (TextUtils.isEmpty(ocspUrl)) {
            // 58: 证书中的OCSP地址属性
            ocspUrl = cert.getAttribute(58);
        }
        byte[] ocspData = CertUtil.getCertOCSP(ocspUrl, cert);

        // Uses the same status mapping as verifyCertByCrl, but the status is taken from the OCSP
        // response, which must be signed for the certificate's issuing CA and be about this certificate.
        int ocspRet = CertUtil.getOcspStatus(ocspData, cert);
        switch (ocspRet) {
            case 0:
                throw new CertRevokedException("证书已吊销");
            case 1:
                return ocspData;
            case -1:
                throw new PkiException("证书状态未知");
            case -2:
                throw new CertRevokedException("CA证书已吊销");
            default:
                return ocspData;
        }
    }
}
