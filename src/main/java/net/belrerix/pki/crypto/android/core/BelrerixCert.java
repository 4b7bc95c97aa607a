/*
 * Wraps a PKI library certificate as a set of plain fields for display: update reads subject,
 * issuer, serial, PEM, key algorithm, thumbprint, usage type and validity dates from a
 * Certificate, and the getters return those cached values. initCertType and initCertDate run last
 * inside update, so a PkiException earlier in update leaves the type and dates unset. The expiry
 * and activity checks compare the stored validity dates with the current clock on every call
 * instead of using the flags computed at load time. A GeneralDevice can be attached by the caller;
 * update does not fill it in.
 */
package net.belrerix.pki.crypto.android.core;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

/**
 * 证书基础对象类
 */
public class BelrerixCert {

    /**
     * Warning window in days; isWillExpire and initCertDate turn it into minutes, 30 * 60 * 24 =
     * 43200.
     */
    private static final int willExpireDay = 30;//将过期的天数 这里设置为30天
    private String pemCode;
    private String certCN;
    private String publicKeyType;
    private String certO;
    private String certSN;
    private String issuerCN;
    private String thrumbSha1;
    private String certTypeTip;
    private CertTypeEnum certType;

    private String country;
    private String province;
    private String address;
    private String email;
    private int imageId;

    private String startDate;
    private String endDate;

    private Date certStartDate;
    private Date certExpiredDate;

    /**
     * Set at load by initCertDate, then overwritten whenever isExpired or isWillExpire is called.
     */
    private boolean isExpired = false;
    private boolean willExpire = false;

    private GeneralDevice generalDevice;


    public String getPublicKeyType() {
        return publicKeyType;
    }

    /**
     * 枚举类型，证书类型
     */
    public enum CertTypeEnum {
        Signature,
        Encrypt,
        Both,
        Unknown
    }

    /**
     * 根据证书参数创建证书对象
     *
     * @param certBase64 证书编码
     */
    public BelrerixCert(String certBase64) {
        // The parsed wrapper is freed in finally once update has read its values; if parsing
        // throws, every field stays at its default, such as null for the strings.
        Certificate m_Cert = null;
        try {
            m_Cert = new Certificate(certBase64);
            update(m_Cert);
        } catch (PkiException e) {
            e.printStackTrace();
        } finally {
            if (m_Cert != null) {
                m_Cert.free();
            }
        }

    }


    /**
     * Reads from a certificate the caller already holds; unlike the Base64 constructor it does not
     * free p_cert, so ownership stays with the caller.
     */
    public BelrerixCert(Certificate p_cert) {
        update(p_cert);
    }

    /**
     * 通过原生类获取各个参数值
     *
     * @param p_cert 证书
     */
    void update(Certificate p_cert) {
        if (p_cert == null) {
            return;
        }
        try {
            certCN = p_cert.getSubjectCN();
            if (certCN == null || certCN.length() == 0) {
                // CN为空时改取证书属性
                certCN = p_cert.getAttribute(16);
            }
            pemCode = p_cert.pemEncode();
            certSN = p_cert.getSerialNumber();
            // Each optional subject field catches its own failure and falls back to an empty
            // string, so one missing name part does not stop the rest of update.
            try {
                certO = p_cert.getSubjectO();
            } catch (Exception e) {
                certO = "";
            }
            try {
                issuerCN = p_cert.getIssuerCN();
            } catch (Exception e) {
                issuerCN = "";
                e.printStackTrace();
            }
            try {
                country = p_cert.getSubjectC();
            } catch (Exception e) {
                country = "";
                e.printStackTrace();
            }
            try {
                province = p_cert.getSubjectST();
            } catch (Exception e) {
                province = "";
                e.printStackTrace();
            }
            try {
                address = p_cert.getSubjectL();
            } catch (Exception e) {
                address = "";
                e.printStackTrace();
            }
            try {
                email = p_cert.getSubjectEmail();
            } catch (Exception e) {
                email = "";
            }
            // Each algorithm code maps to a label plus the key size, e.g. code 1 with 2048 bits
            // gives "RSA(2048)", and an unlisted code gives "Unknown(n)".
            int publicKeyBits = p_cert.getPublicKeyBits();
            switch (p_cert.getPublicKeyAlgorithm()) {
                case 1:
                    publicKeyType = String.format("%s(%d)", "RSA", publicKeyBits);
                    break;
                case 4:
                    publicKeyType = String.format("%s(%d)", "ECC", publicKeyBits);
                    break;
                case 2:
                    publicKeyType = String.format("%s(%d)", "DSA", publicKeyBits);
                    break;
                case 3:
                    publicKeyType = String.format("%s(%d)", "DH", publicKeyBits);
                    break;
                default:
                    publicKeyType = String.format("%s(%d)", "Unknown", publicKeyBits);
                    break;

            }
            thrumbSha1 = Util.HexEncode(false, p_cert.computeThumbprint(8192));

            // Type and dates are read last, so any PkiException thrown before this point skips
            // both and leaves certType and the date fields null.
            initCertType(p_cert);
            initCertDate(p_cert);
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    public String getPemCode() {

        return pemCode;
    }

    public String getCertSN() {
        return certSN;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCertCN() {
        return certCN;
    }

    public String getCertO() {
        return certO;
    }

    public String getIssuerCN() {
        return issuerCN;
    }

    public String getCertTypeTip() {
        return certTypeTip;
    }

    public String getThrumbSha1() {
        return thrumbSha1;
    }

    public String getCountry() {
        return country;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * 判断证书是否过期
     */
    public boolean isExpired() {
        // Whole minutes left until expiry; integer division truncates toward zero, so with 30
        // seconds left the difference is 0 and the certificate already counts as expired.
        long timeDifferenceMinite = (certExpiredDate.getTime() - System.currentTimeMillis()) / 60000L;
        isExpired = false;
        if (timeDifferenceMinite <= 0) {
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * 判断证书是否将要过期
     */
    public boolean isWillExpire() {
        // True only while 0 < minutes left < 43200: 20 days left is 28800 minutes and returns
        // true, exactly 30 days is 43200 and returns false, and an expired certificate returns
        // false.
        long timeDifferenceMinite = (certExpiredDate.getTime() - System.currentTimeMillis()) / 60000L;
        willExpire = false;
        if (timeDifferenceMinite > 0 && timeDifferenceMinite < willExpireDay * 60 * 24) {
            willExpire = true;
        }
        return willExpire;
    }

    /**
     * 判断证书是否已经生效
     */
    public boolean isActive() {
        // Compares in milliseconds, not minutes, and returns false at the exact start instant.
        long timeDifferenceMinite = System.currentTimeMillis() - certStartDate.getTime();
        return timeDifferenceMinite > 0;
    }

    public CertTypeEnum getCertType() {
        return certType;
    }


    private void initCertType(Certificate p_cert) {
        int keyUsage = p_cert.getKeyUsage();
        if (keyUsage == -1) {
            certType = CertTypeEnum.Unknown;
            certTypeTip = "UnKnown Cert type";
        }
        // 只含加密类用途位时为加密证书，只含签名类用途位时为签名证书
        if ((keyUsage & 0x19c) != 0 && (keyUsage & ~0x19c) == 0) {
            certTypeTip = "Encrypt Cert";
            certType = CertTypeEnum.Encrypt;
        } else if ((keyUsage & 0x63) != 0 && (keyUsage & ~0x63) == 0) {
            certTypeTip = "Signature Cert";
            certType = CertTypeEnum.Signature;
        } else {
            certTypeTip = "Cert";
            certType = CertTypeEnum.Both;
        }

    }

    private void initCertDate(Certificate p_cert) {
        try {
            // Locals shadow the fields until both dates have been read, so a PkiException from
            // either getter leaves every date field unchanged.
            Date certExpiredDate = p_cert.getValidityEnd();
            Date certStartDate = p_cert.getValidityStart();
            // Formats with the device's default time zone into a 24-hour year-month-day string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endDate = simpleDateFormat.format(certExpiredDate);
            startDate = simpleDateFormat.format(certStartDate);

            this.certExpiredDate = certExpiredDate;
            this.certStartDate = certStartDate;

            long timeDifferenceMinite = (certExpiredDate.getTime() - System.currentTimeMillis()) / 60000L;
            isExpired = false;
            willExpire = false;
            if (timeDifferenceMinite <= 0) {
                isExpired = true;
            } else if (timeDifferenceMinite > 0 && timeDifferenceMinite < willExpireDay * 60 * 24) {
                willExpire = true;
            }
        } catch (PkiException e) {
            e.printStackTrace();
        }

    }

    public String getStartDate() {
        return startDate;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Device the certificate belongs to; only setGeneralDevice sets it.
     */
    public GeneralDevice getGeneralDevice() {
        return generalDevice;
    }

    public void setGeneralDevice(GeneralDevice generalDevice) {
        this.generalDevice = generalDevice;
    }

    public static int getWillExpireDay() {
        return willExpireDay;
    }
}
