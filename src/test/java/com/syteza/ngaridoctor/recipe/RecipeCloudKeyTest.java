package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.recipe.belrerix.BelreRixActivity;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

import eh.entity.base.Diseas;
import eh.entity.base.DrugList;
import eh.entity.mpi.Patient;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.Attribute;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;

import standin.cloudkey.CloudKeyStandIn;
import standin.server.StandinServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The doctor's cloud key (Config.esignType gdsign) against the cloud-key stand-in: the certificate
 * screen, and a prescription signed with it (recipe data signed, seal uploaded, the recipe's PDF
 * sealed, the sealed PDF kept by the hospital stand-in). Needs the stand-in of the PKI SDK's
 * native library (-Dnet.belrerix.pki.jnipath). Binding, the seal and the PIN have their own
 * classes: the SDK keeps its state for the process.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class RecipeCloudKeyTest {
    /** One cloud-key server for the class: the SDK keeps its address and the downloaded certificate. */
    private static CloudKeyStandIn cloudKey;

    @Before
    public void setUp() throws Exception {
        signIn();
        if (cloudKey == null) {
            cloudKey = startCloudKey();
        }
        // "gdsign_1": no device binding asked before signing
        Config.envCode = 1;
    }

    /** Doctor 101 signed in against the hospital stand-in. */
    static void signIn() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        Config.jsonRequestUrl = server + "*.jsonRequest";
        if (Config.jsonFactory == null) {
            Config.jsonFactory = new ObjectMapper().getFactory();
        }
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        UserInfoResponse login = JsonParse.getInstance().getObjectFromJson("{\"code\":200,\"body\":{\"properties\":{\"doctor\":"
                + "{\"doctorId\":101,\"name\":\"Wang Lin\",\"organ\":1,\"loginId\":\"13800000001\",\"signImage\":\"seal-101\"}}}}", UserInfoResponse.class);
        AppSession.getInstance().saveUserInfo(login);
        AppSession.doctor = login.getBody().getProperties().getDoctor();
        AppSession.doctorId = "101";
    }

    /**
     * Doctor 101's cloud key (PIN 123456) on a cloud-key stand-in, and what the home screen sets
     * from the server's "gdsign_3" (binding asked) with the cloud key's address.
     */
    static CloudKeyStandIn startCloudKey() throws Exception {
        CloudKeyStandIn cloudKey = new CloudKeyStandIn();
        cloudKey.addAccount("13800000001", "Wang Lin", "123456");
        cloudKey.start();
        Config.esignType = Config.gdsignType;
        Config.envCode = 3;
        Config.serverUrl = "http://127.0.0.1";
        Config.serverPort = cloudKey.getPort();
        return cloudKey;
    }

    static void settle(long millis) throws InterruptedException {
        for (long n = 0; n < millis / 20; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The certificate downloaded (what the certificate screen does) and the cloud key unlocked by
     * the SDK's PIN login, which leaves the session that signing uses.
     */
    private void downloadCertificateAndUnlock() throws Exception {
        Activity host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        new BelrerixCloudKeyV1().BelrerixCloudKeyInitConfig((android.support.v7.app.AppCompatActivity) host, Config.serverUrl, Config.serverPort);
        final Exception[] failed = new Exception[1];
        Thread background = new Thread() {
            @Override
            public void run() {
                try {
                    Certificate cert = new Certificate(new BelrerixCloudKeyV1().BelrerixCloudKeyGetCert("13800000001", null));
                    byte[] hash = MessageDigest.getInstance("SHA-256").digest("unlock".getBytes("UTF-8"));
                    DeviceCloudKeyService2.getInstance().signBytes(0x4000, 0, DeviceInfoUtil.computeHashHex("123456".getBytes("UTF-8")), Base64.encodeToString(hash, Base64.NO_WRAP), cert, null);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        };
        background.start();
        background.join();
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    @Test
    public void certificateScreenDownloadsAndShowsTheCertificate() throws Exception {
        BelreRixActivity screen = Robolectric.buildActivity(BelreRixActivity.class).setup().get();
        screen.findViewById(R.id.btn_apply_download).performClick();
        settle(3000);

        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(screen.getCertData()));
        cert.verify(cloudKey.getCaCertificate().getPublicKey());
        assertEquals("查看证书", ((TextView) screen.findViewById(R.id.tv_Title)).getText().toString());
        assertEquals("Wang Lin", ((TextView) screen.findViewById(R.id.tv_cert_name)).getText().toString());
        assertEquals(DateUtils.format(cert.getNotAfter()), ((TextView) screen.findViewById(R.id.tv_cert_end_time)).getText().toString());
    }

    /** A view of the top-most cloud-key dialog that shows it. */
    static View dialogView(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The certificate screen: its certificate downloaded and this device bound with the PIN. */
    static BelreRixActivity bindThisDevice() throws Exception {
        BelreRixActivity screen = Robolectric.buildActivity(BelreRixActivity.class).setup().get();
        screen.findViewById(R.id.btn_apply_download).performClick();
        settle(3000);
        screen.findViewById(R.id.btn_cert_bind).performClick();
        settle(2000);
        enterPin("123456");
        dialogView(net.belrerix.pki.cloudkey.R.id.btn_bind).performClick();
        settle(3000);
        dialogView(net.belrerix.pki.cloudkey.R.id.btn_close).performClick();
        settle(1000);
        return screen;
    }

    static void enterPin(String pin) throws InterruptedException {
        ((EditText) dialogView(net.belrerix.pki.cloudkey.R.id.edit_pwd_input)).setText(pin);
        dialogView(net.belrerix.pki.cloudkey.R.id.btn_ok).performClick();
        settle(3000);
    }

    /** The certificate screen as the home screen opens it, for a downloaded certificate. */
    static BelreRixActivity reopenCertificateScreen() throws InterruptedException {
        BelreRixActivity screen = Robolectric.buildActivity(BelreRixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BelreRixActivity.class).putExtra("source", "login")).setup().get();
        settle(3000);
        return screen;
    }

    @Test
    public void signedRecipesPdfCarriesTheCloudKeySignature() throws Exception {
        downloadCertificateAndUnlock();
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        Activity add = Robolectric.buildActivity(AddRecipeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddRecipeActivity.class).putExtra("patient", patient)).setup().get();
        Diseas diseas = new Diseas();
        diseas.setDiseasName("急性支气管炎");
        diseas.setIcd10("J20");
        EventBus.getDefault().post(diseas);
        DrugList drug = new DrugList();
        drug.setDrugId(101);
        drug.setDrugName("阿莫西林胶囊");
        drug.setDrugSpec("0.25g*24粒");
        drug.setUseDose(0.5);
        drug.setUsingRate("tid");
        drug.setUsePathways("po");
        drug.setUseTotalDose(1);
        drug.setOpeningDays("3");
        EventBus.getDefault().post(drug);
        add.findViewById(R.id.textview_submit).performClick();
        Intent next = null;
        for (int n = 0; n < 150 && next == null; n++) {
            settle(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity detail = Robolectric.buildActivity(RecipeDetailActivity.class, next).setup().get();
        settle(1500);

        detail.findViewById(R.id.btnRight).performClick();
        settle(2000);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        String pdf = null;
        for (int n = 0; n < 40 && pdf == null; n++) {
            settle(200);
            if (StandinServer.data().has("signedRecipePdfs")) {
                pdf = StandinServer.data().getAsJsonObject("signedRecipePdfs").get("1").getAsString();
            }
        }
        settle(500);
        assertEquals("签名确认成功", ShadowToast.getTextOfLatestToast());

        byte[] signed = java.util.Base64.getDecoder().decode(pdf);
        PDDocument doc = PDDocument.load(signed);
        PDSignature signature = doc.getSignatureDictionaries().get(0);
        byte[] content = signature.getSignedContent(signed);
        // the signature's place is padded after the DER
        SignedData cms = SignedData.getInstance(ContentInfo.getInstance(new ASN1InputStream(signature.getContents(signed)).readObject()).getContent());
        doc.close();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(cms.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded()));
        cert.verify(cloudKey.getCaCertificate().getPublicKey());
        assertTrue(cert.getSubjectX500Principal().getName().contains("13800000001"));
        SignerInfo signer = SignerInfo.getInstance(cms.getSignerInfos().getObjectAt(0));
        Attribute digest = Attribute.getInstance(signer.getAuthenticatedAttributes().getObjectAt(1));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content),
                ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert);
        verifier.update(signer.getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER));
        assertTrue(verifier.verify(signer.getEncryptedDigest().getOctets()));
    }
}
