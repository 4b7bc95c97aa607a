/*
 * Builds and reads S/MIME messages using the library's Smime, SignedData and EnvelopedData
 * objects. The create methods first build a MIME entity: either a single text part, or a
 * multipart/mixed of text, files and ready-made S/MIME strings. They then sign it with a
 * SignedData bound to the signer's device, encrypt it with an EnvelopedData for the recipients, or
 * both, and return the encoded bytes. initVerifySignedSmime verifies a signed message and keeps
 * its signer certificate in smimeCert, so it must run before getSmimeSignedCert on the same
 * instance. Intermediate Smime and CMS objects are released in finally blocks after the result has
 * been encoded to bytes.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import net.belrerix.pki.Base64;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.EnvelopedData;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.SignedData;
import net.belrerix.pki.Smime;
import net.belrerix.pki.crypto.android.core.DeviceItem;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.core.KeyxVerifyPwd;
import net.belrerix.pki.crypto.android.exceptions.DeviceNotFoundException;
import net.belrerix.pki.crypto.android.exceptions.PinErrorException;
import net.belrerix.pki.crypto.android.exceptions.UserCancelException;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.interfaces.SmimeInterface;
import net.belrerix.pki.crypto.android.utils.CertUtil;
import net.belrerix.pki.crypto.android.utils.DeviceUtils;
import net.belrerix.pki.crypto.android.utils.PasswordInputUtil;

public class SmimeImpl implements SmimeInterface {

    /**
     * Signer certificate from the last successful initVerifySignedSmime; null before the first
     * call and after a failed one.
     */
    Certificate smimeCert = null;

    /**
     * Used both as the charset parameter in Content-Type headers and as the encoding name passed
     * to String.getBytes.
     */
    static final String UTF_8_CHARSET = "utf-8";

    /**
     * Any exception while parsing or inspecting is caught and reported as false, so malformed
     * input reads as "not signed" instead of throwing; the Smime is freed in finally on both
     * paths.
     */
    @Override
    public boolean isSignedSmime(String mime) throws PkiException {
        Smime smime = null;
        try{
            smime = new Smime(mime);
            boolean result = smime.isSign();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != smime) {
                smime.free();
            }
        }
    }

    /**
     * Same pattern as isSignedSmime: any exception yields false, and the parsed Smime is freed
     * either way.
     */
    @Override
    public boolean isEncryptSmime(String mime) throws PkiException {
        Smime smime = null;
        try {
            smime = new Smime(mime);
            boolean result = smime.isEncrypt();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != smime) {
                smime.free();
            }
        }
    }

    @Override
    public void initVerifySignedSmime(String mime) throws PkiException {
        // The previous certificate is released before any check. A call that then fails (empty
        // input, unsigned message or failing verify) leaves smimeCert null, so getSmimeSignedCert
        // throws instead of returning the older signer.
        if (null != smimeCert) {
            smimeCert.free();
            smimeCert = null;
        }
        if (TextUtils.isEmpty(mime)) {
            throw new PkiException("mime is empty");
        }
        Smime smime = null;
        SignedData signedData = null;
        try {
            smime = new Smime(mime);
            if (!smime.isSign()) {
                throw new PkiException("mime不是签名对象");
            }
            // The certificate is read only after verify() returns; if verify throws, smimeCert
            // stays null.
            smime.verify();
            signedData = smime.getSignedData();
            // Index 0 takes the first signer only. This certificate stays in the field while
            // signedData and smime are freed below, and it is released by the next
            // initVerifySignedSmime call.
            smimeCert = signedData.getSignCertificate(0);
        } finally {
            if (null != signedData) {
                signedData.free();
            }
            if (null != smime) {
                smime.free();
            }
        }
    }

    /**
     * Stream variant of the method above, with the same steps and field handling; the stream is
     * handed to the Smime constructor and is not closed here.
     */
    @Override
    public void initVerifySignedSmime(InputStream is) throws PkiException {
        if (null != smimeCert) {
            smimeCert.free();
            smimeCert = null;
        }
        if (null == is) {
            throw new PkiException("mime is empty");
        }
        Smime smime = null;
        SignedData signedData = null;
        try {
            smime = new Smime(is);
            if (!smime.isSign()) {
                throw new PkiException("mime不是签名对象");
            }
            smime.verify();
            signedData = smime.getSignedData();
            smimeCert = signedData.getSignCertificate(0);
        } catch (IOException e) {
            throw new PkiException("mine stream error");
        } finally {
            if (null != signedData) {
                signedData.free();
            }
            if (null != smime) {
                smime.free();
            }
        }
    }

    /**
     * Returns the held instance itself. The next initVerifySignedSmime frees it, so a caller must
     * not free it or use it after re-initialising.
     */
    @Override
    public Certificate getSmimeSignedCert() throws PkiException {
        if (null == smimeCert) {
            throw new PkiException("call initVerifySignedSmime first");
        } else {
            return smimeCert;
        }
    }

    /**
     * Builds a SignedData ready to sign with cert on the device that holds it. The caller owns the
     * returned object and must free it; the create methods do so in their finally blocks.
     */
    public SignedData getSignSignedData(Certificate cert, String pin, boolean detach, int signAlgorithm) throws PkiException {
        DeviceItem deviceItem = DeviceManager.getInstance().getDeviceItemByCert(cert);
        if (null == cert) {
            throw new PkiException("没有设置签名证书");
        }
        // A certificate rejected by CertUtil.verifyCertValid fails here, before the device check
        // or any PIN prompt.
        CertUtil.verifyCertValid(cert);
        if (null == deviceItem || null  == deviceItem.getDevice()) {
            throw new DeviceNotFoundException("没有找到设备");
        }
        GeneralDevice device = deviceItem.getDevice();

        // A PIN is needed only where DeviceUtils.isNeedPasswordUI is true. An empty pin then opens
        // the password dialog, which uses the current activity as context or falls back to the
        // application context when none is set. A pin that is still empty after the dialog is
        // treated as the user cancelling.
        if (DeviceUtils.isNeedPasswordUI(device)) {
            if (TextUtils.isEmpty(pin)) {
                Context context = PKISetting.getInstance().getActivity();
                if (null == context) {
                    context = PKISetting.getInstance().getApplicationContext();
                }
                PasswordInputUtil passwordInputUtil = new PasswordInputUtil(context, cert, deviceItem.getDevice());
                pin = passwordInputUtil.getPassword();
            }
            if (TextUtils.isEmpty(pin)) {
                throw new UserCancelException("取消输入");
            }
        }
        SignedData cms = new SignedData(true);
        cms.setDetached(detach);
        cms.setIncludeCertOption(2);
        // The device receives a KeyxVerifyPwd wrapping pin even when no prompt was needed; in that
        // case pin is whatever the caller passed, possibly null.
        KeyxVerifyPwd verifyPwd = new KeyxVerifyPwd(pin);
        deviceItem.getDevice().setVerifyPwdUIObject(verifyPwd);
        // The explicit PIN check runs only for devices that report needing it. cms is freed here
        // because on this path it never reaches the caller.
        if (DeviceUtils.isNeedPasswordVerify(device) && !deviceItem.getDevice().verifyPwd(1, pin)) {
            cms.free();
            throw new PinErrorException("PIN码错误");
        }
        DeviceUtils.prepareDevice(deviceItem.getDevice());
        cms.setDevice(deviceItem.getDevice());
        cms.setSignCertificate(cert);
        cms.setSignAlgorithm(0, signAlgorithm);
        return cms;
    }

    /**
     * Creates an encrypting EnvelopedData with each certificate in encryptCerts added as a
     * recipient. A null or empty list is rejected before any CMS object is created.
     */
    public EnvelopedData getEncryptEnvelopedData(List<Certificate> encryptCerts) throws PkiException {
        if (null == encryptCerts || encryptCerts.isEmpty()) {
            throw new PkiException("未输入加密证书");
        }
        EnvelopedData cms = new EnvelopedData(true);
        for (Certificate cert : encryptCerts) {
            cms.addCertificate(cert, true);
        }
        return cms;
    }

    /**
     * Creates a decrypting EnvelopedData that may use every connected device holding key pairs,
     * all unlocked with the same pin. The dialog is opened with null certificate and device, since
     * no single device is chosen at this point.
     */
    public EnvelopedData getDecryptEnvelopedData(String pin) throws PkiException {
        if (TextUtils.isEmpty(pin)) {

            Context context = PKISetting.getInstance().getActivity();
            if (null == context) {
                context = PKISetting.getInstance().getApplicationContext();
            }
            PasswordInputUtil passwordInputUtil = new PasswordInputUtil(context, null, null);
            pin = passwordInputUtil.getPassword();
        }
        if (TextUtils.isEmpty(pin)) {
            throw new UserCancelException("取消输入");
        }
        EnvelopedData cms = new EnvelopedData(false);
        List<GeneralDevice> deviceList = DeviceManager.getInstance().getAllGeneralDevices();
        // keep only devices that hold key pairs
        for (Iterator<GeneralDevice> iterator = deviceList.iterator(); iterator.hasNext();) {
            GeneralDevice device = iterator.next();
            // Removal goes through the iterator, which avoids ConcurrentModificationException
            // while looping over the same list; a null or empty key pair list counts as none.
            if (device.getKeyPairNames() == null || device.getKeyPairNames().isEmpty()) {
                iterator.remove();
                continue;
            }
            // Each remaining device gets its own KeyxVerifyPwd wrapping the same pin.
            device.setVerifyPwdUIObject(new KeyxVerifyPwd(pin));
        }
        DeviceUtils.prepareDeviceList(deviceList);
        cms.setDevice(deviceList);
        cms.setPwd(pin);
        return cms;
    }

    /**
     * Decrypts an encrypted S/MIME string and returns the inner MIME entity, re-encoded, as bytes.
     */
    @Override
    public byte[] initDecryptSmime(String smime, String pin) throws PkiException {
        if (TextUtils.isEmpty(smime)) {
            throw new PkiException("mime is empty");
        }
        Smime s = null;
        EnvelopedData ed = null;
        try {
            s = new Smime(smime);
            if (!s.isEncrypt()) {
                throw new PkiException("mime不是加密对象");
            }
            ed = getDecryptEnvelopedData(pin);
            // The decrypted bytes are parsed into a second Smime and encoded from that. s1 has its
            // own finally because the outer one frees only ed and s.
            byte[] attach = s.decrypt(ed);
            Smime s1 = new Smime(attach);
            try {
                byte[] ret = s1.encode();
                return ret;
            } finally {
                s1.free();
            }
        } finally {
            if (null != ed) {
                ed.free();
            }
            if (null != s) {
                s.free();
            }
        }
    }

    /**
     * Signs a single text part. The same detach flag goes to the SignedData and to sign().
     * Certificate lookup, PIN prompt and PIN check happen in getSignSignedData, after the text
     * entity is built.
     */
    @Override
    public byte[] createTextSignSmime(Certificate cert, String pin, boolean detach, String content, int signAlgorithm, String contentType) throws PkiException {
        Smime contentSmime = null;
        Smime s = null;
        SignedData sd = null;
        if (TextUtils.isEmpty(content)) {
            throw new PkiException("content is empty");
        }
        try {
            contentSmime = createTextSmime(content, contentType);
            sd = getSignSignedData(cert, pin, detach, signAlgorithm);
            s = contentSmime.sign(sd, detach);
            // Encoding happens before the finally block frees s, contentSmime and sd, so the
            // returned byte array is produced while all three are still alive.
            return s.encode();
        } finally {
            if (null != s) {
                s.free();
            }
            if (null != contentSmime) {
                contentSmime.free();
            }
            if (null != sd) {
                sd.free();
            }
        }
    }

    /**
     * Builds a multipart/mixed entity in a fixed order: the text part first, then one base64 part
     * per file path, then each string in attachmentSmimes parsed as a Smime and appended. The
     * caller owns and frees the returned container.
     */
    private Smime createTextAndAttachedmentSmime(String content, String[] attachmentFiles, String[] attachmentSmimes, String contentType) throws PkiException {
        Smime textSmime = null;
        Smime tmp = null;
        try {
            String contentTransferEncoding = "base64";
            // contentType selects the text part's transfer encoding. Any other value, including
            // null, gives base64. Attachments are always base64.
            if ("quoted-printable".equals(contentType)) {
                contentTransferEncoding = "quoted-printable";
            }
            tmp = new Smime(1);
            tmp.addHeader("Content-Type", "multipart/mixed;boundary=\"" + tmp.getBoundary() + '\"');

            textSmime = new Smime(0);
            // HTML is detected only when the whole text is wrapped in a matching-case tag pair.
            // "<html>...</html>" or "<HTML>...</HTML>" gives text/html, while "<Html>...</Html>"
            // or HTML with leading whitespace gives text/plain.
            if ((content.startsWith("<html") && content.endsWith("</html>")) || (content.startsWith("<HTML") && content.endsWith("</HTML>"))) {
                textSmime.addHeader("Content-Type", "text/html;charset=\"" + UTF_8_CHARSET + '\"');
            } else {
                textSmime.addHeader("Content-Type", "text/plain;charset=\"" + UTF_8_CHARSET + '\"');
            }
            textSmime.addHeader("Content-Transfer-Encoding", contentTransferEncoding);
            // The body uses the same scheme as the header just written; for example, with
            // quoted-printable the text "Hi=" becomes "Hi=3D".
            textSmime.setBody("quoted-printable".equals(contentTransferEncoding) ? toQuotedPrintable(content.getBytes(UTF_8_CHARSET)) : Base64.encode(0, content.getBytes(UTF_8_CHARSET)));
            tmp.addSubEntity(textSmime);

            int i;
            if (null != attachmentFiles) {
                for (i = 0; i < attachmentFiles.length; i++) {
                    String attachmentFile = attachmentFiles[i];
                    File file = new File(attachmentFile);
                    // Only the file name, not the path, is written, as an RFC 2047 encoded word
                    // "=?UTF-8?B?...?=". It appears in both the Content-Type name and the
                    // Content-Disposition filename, so non-ASCII names can be carried in headers.
                    String base64FileName = Base64.encode(1, file.getName().getBytes(UTF_8_CHARSET));
                    String contentTypeStr = "application/octet-stream;name=\"=?UTF-8?B?" + base64FileName + "?=\"";
                    Smime formmai = new Smime(0);
                    formmai.addHeader("Content-Type", contentTypeStr);
                    formmai.addHeader("Content-Transfer-Encoding", "base64");
                    formmai.addHeader("Content-Disposition", "attachment;filename=\"=?UTF-8?B?" + base64FileName + "?=\"");
                    formmai.setBody(fileToBase64(attachmentFile));
                    tmp.addSubEntity(formmai);
                }
            }
            if (null != attachmentSmimes) {
                for (i = 0; i < attachmentSmimes.length; i++) {
                    Smime s1;
                    try {
                        // A string that fails to parse frees the container and rethrows; tmp is
                        // set to null so this method cannot return the freed object.
                        s1 = new Smime(attachmentSmimes[i]);
                    } catch (PkiException e) {
                        tmp.free();
                        tmp = null;
                        throw e;
                    }
                    tmp.addSubEntity(s1);
                }
            }
        } catch (IOException e) {
            if (null != tmp) {
                tmp.free();
            }
            throw new PkiException(e.getMessage());
        }
        return tmp;
    }

    /**
     * Builds one text entity with the same HTML detection as the multipart builder. contentType is
     * compared directly, so only "quoted-printable" selects that encoding; any other value, null
     * included, gives base64.
     */
    private Smime createTextSmime(String content, String contentType) throws PkiException {
        Smime textSmime = null;
        try {
            textSmime = new Smime(0);
            if ((content.startsWith("<html") && content.endsWith("</html>")) || (content.startsWith("<HTML") && content.endsWith("</HTML>"))) {
                textSmime.addHeader("Content-Type", "text/html;charset=\"" + UTF_8_CHARSET + '\"');
            } else {
                textSmime.addHeader("Content-Type", "text/plain;charset=\"" + UTF_8_CHARSET + '\"');
            }
            if ("quoted-printable".equals(contentType)) {
                textSmime.addHeader("Content-Transfer-Encoding", "quoted-printable");
            } else {
                textSmime.addHeader("Content-Transfer-Encoding", "base64");
            }
            textSmime.setBody("quoted-printable".equals(contentType) ? toQuotedPrintable(content.getBytes("utf-8")) : Base64.encode(0, content.getBytes("utf-8")));
        } catch (IOException e) {
            if (null != textSmime) {
                textSmime.free();
            }
            throw new PkiException(e.getMessage());
        }
        return textSmime;
    }

    /**
     * Multipart counterpart of createTextSignSmime: text plus files, then signed; no ready-made
     * S/MIME strings can be added, so null is passed for them.
     */
    @Override
    public byte[] createTextAndAttachedmentSignSmime(Certificate cert, String pin, boolean detach, String content, String[] attachmentFiles, int signAlgorithm, String contentType) throws PkiException {
        Smime contentSmime = null;
        Smime s = null;
        SignedData sd = null;
        if (TextUtils.isEmpty(content)) {
            throw new PkiException("content is empty");
        }
        try {
            contentSmime = createTextAndAttachedmentSmime(content, attachmentFiles, null, contentType);
            sd = getSignSignedData(cert, pin, detach, signAlgorithm);
            s = contentSmime.sign(sd, detach);
            return s.encode();
        } finally {
            if (null != s) {
                s.free();
            }
            if (null != contentSmime) {
                contentSmime.free();
            }
            if (null != sd) {
                sd.free();
            }
        }
    }

    /**
     * Quoted-printable text of the octets (RFC 2045 6.7): printable ASCII other than "=" stays as
     * it is, every other octet, line breaks included, becomes "=XX", and soft line breaks keep each
     * line within 76 characters.
     */
    private static String toQuotedPrintable(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (byte b : data) {
            int c = b & 0xff;
            // Space (32) is not kept literally and becomes "=20"; a UTF-8 "é" (bytes C3 A9)
            // becomes "=C3=A9".
            String s = (c > 32 && c < 127 && c != '=') ? String.valueOf((char) c) : String.format("=%02X", c);
            // A soft break is inserted before any token that would take the line past 75
            // characters, which leaves room for the trailing "=". Tokens are never split, so an
            // "=XX" always stays whole on one line.
            if (lineLength + s.length() > 75) {
                sb.append("=\r\n");
                lineLength = 0;
            }
            sb.append(s);
            lineLength += s.length();
        }
        return sb.toString();
    }

    /**
     * Reads the whole file into memory and returns its base64 text. A missing file throws an
     * IOException, which the multipart builder turns into a PkiException; an empty file gives an
     * empty body.
     */
    private String fileToBase64(String path) throws IOException, PkiException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("文件不存在");
        }
        FileInputStream inputFile = new FileInputStream(file);
        int available = inputFile.available();
        byte[] buffer = new byte[available];
        inputFile.read(buffer);
        inputFile.close();
        if (0 == available) {
            return "";
        }
        return Base64.encode(0, buffer);
    }

    /**
     * Encrypts a single text part for each certificate in encryptCerts and returns the encoded
     * enveloped message.
     */
    @Override
    public byte[] createTextEncryptSmime(List<Certificate> encryptCerts, String content, String contentType) throws PkiException {
        Smime contentSmime = null;
        Smime s2 = null;
        EnvelopedData ed = null;
        if (TextUtils.isEmpty(content)) {
            throw new PkiException("content is empty");
        }
        try {
            contentSmime = createTextSmime(content, contentType);
            ed = getEncryptEnvelopedData(encryptCerts);
            s2 = contentSmime.encrypt(ed);
            return s2.encode();
        } finally {
            if (null != s2) {
                s2.free();
            }
            if (null != contentSmime) {
                contentSmime.free();
            }
            if (null != ed) {
                ed.free();
            }
        }
    }

    /**
     * Multipart counterpart of createTextEncryptSmime; the empty-text check runs before any
     * attachment file is read.
     */
    @Override
    public byte[] createTextAndAttachedmentEncryptSmime(List<Certificate> encryptCerts, String content, String[] attachmentFiles, String contentType) throws PkiException {
        Smime contentSmime = null;
        Smime s2 = null;
        EnvelopedData ed = null;
        if (TextUtils.isEmpty(content)) {
            throw new PkiException("content is empty");
        }
        try {
            contentSmime = createTextAndAttachedmentSmime(content, attachmentFiles, null, contentType);
            ed = getEncryptEnvelopedData(encryptCerts);
            s2 = contentSmime.encrypt(ed);
            return s2.encode();
        } finally {
            if (null != s2) {
                s2.free();
            }
            if (null != contentSmime) {
                contentSmime.free();
            }
            if (null != ed) {
                ed.free();
            }
        }
    }

    /**
     * Builds text, files and ready-made S/MIME strings into one multipart entity. It then signs if
     * signCert is set and encrypts if encryptCerts is non-empty, in that order, so the encryption
     * wraps the signed entity. With neither set, the plain multipart is encoded and returned.
     */
    @Override
    public byte[] createDataAndAttachedmentSmime(List<Certificate> encryptCerts, Certificate signCert, String pin, boolean detach,
                                                 String content, String[] attachmentFiles, String[] attachmentSmimes, int signAlgorithm, String contentType)  throws PkiException {
        boolean needEncrypt = (null != encryptCerts) && (0 != encryptCerts.size());
        int attachCount = 0;
        if (null != attachmentFiles) {
            attachCount = attachmentFiles.length;
        }
        boolean needSign = (null != signCert);
        Smime timeContentSmime = null;
        Smime contentSmime = null;
        Smime signedSmime = null;
        Smime s = null;
        SignedData sd = null;
        EnvelopedData ed = null;
        try {
            timeContentSmime = createTextAndAttachedmentSmime(content, attachmentFiles, attachmentSmimes, contentType);
            // contentSmime keeps the plain multipart and signedSmime the signed one, while
            // timeContentSmime always points at the outermost layer built so far.
            contentSmime = timeContentSmime;
            if (needSign) {
                sd = getSignSignedData(signCert, pin, detach, signAlgorithm);
                s = timeContentSmime.sign(sd, detach);
                signedSmime = s;
                timeContentSmime = s;
            }
            if (needEncrypt) {
                ed = getEncryptEnvelopedData(encryptCerts);
                s = timeContentSmime.encrypt(ed);
                timeContentSmime = s;
            }

            return timeContentSmime.encode();
        } finally {
            // The identity checks free each distinct object once. Signed and encrypted frees all
            // three. Signed only makes timeContentSmime equal signedSmime, so it and contentSmime
            // are freed. Encrypted only frees the envelope and contentSmime. With neither, the
            // single multipart is freed once.
            if (null != timeContentSmime) {
                timeContentSmime.free();
            }
            if (null != signedSmime && signedSmime != timeContentSmime) {
                signedSmime.free();
            }
            if (null != contentSmime && contentSmime != timeContentSmime) {
                contentSmime.free();
            }
            if (null != ed) {
                ed.free();
            }
            if (null != sd) {
                sd.free();
            }
        }
    }
}
