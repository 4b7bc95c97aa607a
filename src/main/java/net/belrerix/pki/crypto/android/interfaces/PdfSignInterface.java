package net.belrerix.pki.crypto.android.interfaces;

import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;

/**
 * Signs and verifies PDF files. The long signPDFFile overload takes both a path and a byte array
 * for the source PDF, while the short one takes only a path plus extraParam. Arguments documented
 * as defaulting to null or 0 may be left at those values. verifySignedPdfFile takes obtainCertInfo
 * as an int flag. The callback overload also reports signer certificates, the page count and the
 * first signature field's range.
 */
public interface PdfSignInterface {
    /**
     * 对PDF文件进行签名
     * @param originalPdfFilePath   需要签名的PDF文件路径
     * @param signedPdfFilePath     签名后产生的新文件路径
     * @param cert                  签名证书
     * @param stampImage            签章图片 (缺省为null)
     * @param signInfo              签名信息 (缺省为null)
     * @param info                  签名文件信息 (缺省为null)
     * @param address               签名者地址 (缺省为null)
     * @param extraParam            附加参数
     * @throws PkiException 异常
     */
    void signPDFFile(String originalPdfFilePath, String signedPdfFilePath, Certificate cert,
                     String stampImage, List<byte[]> signInfo, List<byte[]> info, String address,
                     String extraParam) throws PkiException;

    /**
     * 对PDF文件进行签名
     * @param originalPdfFilePath   需要签名的PDF文件路径
     * @param originalPdfData       需要签名的PDF数据
     * @param signedPdfFilePath     签名后产生的新文件路径
     * @param cert                  签名证书
     * @param stampImage            签章图片 (缺省为null)
     * @param signInfo              签名信息 (缺省为null)
     * @param info                  签名文件信息 (缺省为null)
     * @param address               签名者地址 (缺省为null)
     * @param pageNum               签章所在文件页
     * @param stampPos              签章位置
     * @param x                     签章坐标x修正值
     * @param y                     签章坐标y修正值
     * @param width                 签名图片长度 (缺省为0)
     * @param height                签名图片宽度 (缺省为0)
     * @throws PkiException 异常
     */
    void signPDFFile(String originalPdfFilePath, byte[] originalPdfData, String signedPdfFilePath, Certificate cert,
                     String stampImage, List<byte[]> signInfo, List<byte[]> info, String address,
                     int pageNum, String stampPos, int x, int y, int width, int height) throws PkiException;

    /**
     * 验证PDF文件签名
     * @param pdfFilePath PDF文件路径
     * @param obtainCertInfo 是否获取文件中所有签名者证书
     * @throws PkiException 异常
     */
    boolean verifySignedPdfFile(String pdfFilePath, int obtainCertInfo) throws PkiException;

    /**
     * 验证PDF文件签名
     * @param pdfFilePath PDF文件路径
     * @param obtainCertInfo 是否获取文件中所有签名者证书
     * @param callback 收集密钥证书信息的回调函数，页数，第一个签名域的签名范围
     * @throws PkiException 异常
     */
    boolean verifySignedPdfFile(String pdfFilePath, int obtainCertInfo, PdfVerifyCallback callback) throws PkiException;
}
