package net.belrerix.pki.crypto.android.interfaces;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * Certificate lookup and revocation checks. Each verify method returns the CRL or OCSP bytes it
 * fetched, so the caller can keep them for later verification. A revoked or unknown status is
 * reported by throwing, not through the return value.
 */
public interface CertInterface {

    /**
     * 获取当前签名证书列表
     * @return 证书列表
     * @throws PkiException 异常
     */
    List<Certificate> getSignCertList() throws PkiException;

    /**
     * 弹出证书选择对话框，获取单独的签名证书
     * @return 选中的签名证书
     * @throws PkiException 异常
     */
    Certificate getSingleSignCert() throws PkiException;

    /**
     * 返回加密证书列表
     * @return 证书列表
     * @throws PkiException 异常
     */
    List<Certificate> getEncCertList() throws PkiException;

    /**
     * 弹出证书选择对话框，获取单独的加密证书
     * @return 选中的加密证书
     * @throws PkiException 异常
     */
    Certificate getSingleEncCert() throws PkiException;

    /**
     * 验证证书有效性，返回CRL包，以备后续验证使用
     * @param cert Certificate实例
     * @param crlUrl url，可为空，或者自定义的url
     * @return CRL内容
     * @throws PkiException 异常
     */
    byte[] verifyCertByCrl(Certificate cert, String crlUrl) throws PkiException;

    /**
     * 是否为SM2证书
     * @param cert Certificate实例
     * @return 是否
     * @throws PkiException 异常
     */
    boolean isSm2(Certificate cert) throws PkiException;

    /**
     * 验证证书有效性，返回OCSP包，以备后续验证使用
     * @param cert Certificate实例
     * @param ocspUrl ocsp url，可为空，或者自定义的url
     * @return OCSP内容
     * @throws PkiException 异常
     */
    byte[] verifyCertByOcsp(Certificate cert, String ocspUrl) throws PkiException;
}
