package com.syteza.ngaridoctor.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.Attribute;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import standin.server.StandinServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 writes a prescription from an inquiry chat, draws her signature, downloads her
 * certificate and binds this device when signing asks for them, signs it with the cloud key and
 * the hospital sends it to its HIS, against the server and cloud-key stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeJobsTest {

    @Test
    public void inquiryPrescriptionIsSignedWithTheCloudKeyAndSentToHis() throws Exception {
        Host host = new Host();
        host.start();
        // the new recipe's row comes after the seed's, its id the row's number
        int row = StandinServer.data().getAsJsonArray("recipes").size();
        // The size is read before any step adds a row. For example, with 2 seed rows the new
        // recipe sits at index 2 and its id is "3".
        String id = String.valueOf(row + 1);
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 咨询", "click Cough for three days", "click 回复", "click 更多", "click 处方"}) {
            host.step(step);
        }
        host.step("click 确定");
        // Confirming before choosing a diagnosis must be refused with this toast, and the refusal
        // is checked before the diagnosis is picked.
        assertEquals("请选择诊断", ShadowToast.getTextOfLatestToast());
        for (String step : new String[]{"click llzhenduan", "click 急性支气管炎", "click + 添加药品", "type edittext_content 布洛芬",
                "click 芬必得", "click btnConfirm", "click 确定", "click 智能预审", "click 签名", "click 下载证书", "click 下载证书", "click 绑定本设备",
                "type edit_pwd_input " + Host.CLOUD_KEY_PIN, "click btn_ok", "click btn_bind", "click btn_close", "click 签名",
                "click 添加签名", "type content doctor101", "click 确定", "click btn_add_reset_sign", "draw", "click 提交",
                "click 签名", "click 是", "type edit_pwd_input " + Host.CLOUD_KEY_PIN, "click 密码验证"}) {
            // These steps run in order. 签名 first leads to downloading the certificate and binding
            // the device, then to adding a handwritten signature, and the last 签名 with 是 and the
            // PIN signs.
            host.step(step);
        }
        // the signing's answer, and the signed recipe kept and sent to the HIS
        host.until(() -> "签名确认成功".equals(ShadowToast.getTextOfLatestToast()) && StandinServer.data().getAsJsonArray("recipes").size() > row
                && StandinServer.data().getAsJsonArray("recipes").get(row).getAsJsonObject().getAsJsonObject("recipe").get("status").getAsInt() == 2
                && atHis(id) && StandinServer.data().has("signedRecipePdfs") && StandinServer.data().getAsJsonObject("signedRecipePdfs").has(id));

        assertEquals(host.screen(), "签名确认成功", ShadowToast.getTextOfLatestToast());
        JsonObject recipe = StandinServer.data().getAsJsonArray("recipes").get(row).getAsJsonObject().getAsJsonObject("recipe");
        assertEquals(2, recipe.get("status").getAsInt());
        assertTrue(atHis(id));
        // The PDF is kept Base64-encoded under signedRecipePdfs, keyed by the recipe's id.
        assertSignedByTheDoctor(java.util.Base64.getDecoder().decode(
                StandinServer.data().getAsJsonObject("signedRecipePdfs").get(id).getAsString()));
    }

    /** Whether the HIS has the recipe of this id. */
    private static boolean atHis(String id) {
        // Every hisRecipes entry is checked, with no early exit. For id "3" only recipeCode "HIS3"
        // matches, and an empty array gives false.
        boolean atHis = false;
        for (JsonElement his : StandinServer.data().getAsJsonArray("hisRecipes")) {
            atHis |= ("HIS" + id).equals(his.getAsJsonObject().get("recipeCode").getAsString());
        }
        return atHis;
    }

    /** The recipe's PDF carries a signature over its content by doctor 101's certificate. */
    private static void assertSignedByTheDoctor(byte[] signed) throws Exception {
        PDDocument doc = PDDocument.load(signed);
        PDSignature signature = doc.getSignatureDictionaries().get(0);
        // getSignedContent returns the bytes the signature's byte range covers, and getContents
        // returns the embedded CMS blob, parsed below as ContentInfo and then SignedData.
        byte[] content = signature.getSignedContent(signed);
        SignedData cms = SignedData.getInstance(ContentInfo.getInstance(new ASN1InputStream(signature.getContents(signed)).readObject()).getContent());
        // Both reads work from the byte array, so the document can be closed before the checks.
        doc.close();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(cms.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded()));
        // The first certificate in the CMS set must name the login phone number in its subject.
        assertTrue(cert.getSubjectX500Principal().getName().contains("13800000001"));
        SignerInfo signer = SignerInfo.getInstance(cms.getSignerInfos().getObjectAt(0));
        // This takes the signed attribute at position 1 as the message digest, so the check
        // depends on that order.
        Attribute digest = Attribute.getInstance(signer.getAuthenticatedAttributes().getObjectAt(1));
        // The signed content's SHA-256 must equal that digest attribute's value.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content),
                ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert);
        // In CMS the RSA signature covers the DER encoding of the signed attribute set, not the
        // content, so that set is what gets verified against the certificate's key.
        verifier.update(signer.getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER));
        assertTrue(verifier.verify(signer.getEncryptedDigest().getOctets()));
    }
}
