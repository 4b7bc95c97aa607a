package net.belrerix.pki.cloudkey;

import android.app.Application;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import standin.cloudkey.CloudKeyStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Cloud-key signing through the SDK against the cloud-key stand-in: the SDK is initialised with
 * the stand-in's address, loads the account's certificate, logs in with the PIN and signs a hash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudKeySignTest {
    /** net.belrerix.pki.Hash.SHA256, the algorithm the hash was made with. */
    private static final int SHA256 = 0x4000;

    private CloudKeyStandIn server;
    private CloudKeyService service;
    private Certificate cert;

    @Before
    public void setUp() throws Exception {
        server = new CloudKeyStandIn();
        server.addAccount("doctor01", "Doctor Zhang", "123456");
        server.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The SDK must be configured before the service is fetched and the certificate imported,
        // so that their calls reach this server's port.
        new BelrerixCloudKeyV1().BelrerixCloudKeyInitConfig(activity, "http://127.0.0.1", server.getPort());
        service = DeviceCloudKeyService2.getInstance();
        cert = service.importCertificate("doctor01", null, null);
    }

    /** The PIN as the SDK's pages send it (hex of its SM3). */
    private static String pin(String pin) throws Exception {
        return DeviceInfoUtil.computeHashHex(pin.getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsHashWithPinAndSignatureVerifiesWithIssuedCertificate() throws Exception {
        // The data carries today's date, so the signed bytes differ from day to day.
        byte[] data = ("Rx " + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-001").getBytes("UTF-8");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);

        // The SDK is given only the digest, Base64 without line breaks, while the SHA256 constant
        // names the algorithm that made it.
        byte[] signature = service.signBytes(SHA256, 0, pin("123456"), Base64.encodeToString(hash, Base64.NO_WRAP), cert, null);

        // The signing certificate is re-parsed from its DER so the JDK can check it.
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.derEncode()));
        // This throws, failing the test, unless the server's CA issued the certificate.
        x509.verify(server.getCaCertificate().getPublicKey());
        // The verifier hashes the raw data itself, so it passes only if the server signed that
        // same SHA-256 digest with the certificate's RSA key.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(x509);
        verifier.update(data);
        assertTrue(verifier.verify(signature));
    }

    @Test
    public void keyDatabaseLeftAtSchemaVersion1OpensUpgraded() throws Exception {
        // the SDK opens its key database once for the process: close it, and leave on the phone
        // an empty database of the SDK's first schema version (the tables the 2-to-3 and 3-to-4
        // upgrades read), as an older app would have left it
        Field database = Class.forName("net.belrerix.pki.cloudkey.device.CloudKeyRepository").getDeclaredField("database");
        // The field is private and static, so reflection must open it and then read it with a null
        // receiver.
        database.setAccessible(true);
        ((RoomDatabase) database.get(null)).close();
        // Clearing the field makes the SDK open the database again on its next use.
        database.set(null, null);
        Context context = BelrerixCloudKeyConfiguration.getCustomerConfig().getContext();
        // Deleting first drops the database that setUp's import created, so only the tables below
        // exist.
        context.deleteDatabase("ck_database");
        SQLiteDatabase v1 = context.openOrCreateDatabase("ck_database", Context.MODE_PRIVATE, null);
        v1.execSQL("CREATE TABLE cloudkey (id INTEGER PRIMARY KEY, account TEXT, cert0 INTEGER)");
        v1.execSQL("CREATE TABLE cloudkeycert (id INTEGER PRIMARY KEY, validitystart INTEGER, validityend INTEGER, certb64 TEXT,"
                + " certkeyusage INTEGER NOT NULL, certthumb TEXT, keypairname TEXT, keypairbit INTEGER NOT NULL, authusername TEXT, authuerid INTEGER)");
        v1.execSQL("CREATE UNIQUE INDEX index_cloudkeycert_certthumb ON cloudkeycert (certthumb)");
        // Version 1 makes the database open run every upgrade from the first schema onward.
        v1.setVersion(1);
        v1.close();

        // the first read opens it, upgraded to the current version, and finds no key stored yet
        assertNull(DeviceCloudKeyService2.getInstance().readFile("doctor01"));
    }

    @Test
    public void loginQrCodeWithoutAPortPointsTheKeyAtItsSchemesPort() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The QR code's address has no port.
        new BelrerixCloudKeyV1().BelrerixCloudKeyDoQRScan(activity, "netcack1://{\"q\":\"" + UUID.randomUUID() + "\",\"l\":16,\"u\":\"https://127.0.0.1/\"}", null);
        // the key's server is now the code's, at https' port 443
        assertEquals("https://127.0.0.1", BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain());
    }

    @Test
    public void wrongPinsCountDownAndTheLastLocksTheKey() throws Exception {
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest("Rx".getBytes("UTF-8")), Base64.NO_WRAP);
        // A fresh key starts with the full count of PIN tries.
        assertEquals(CloudKeyStandIn.PIN_TRIES, service.queryCount(0, cert, null).intValue());
        // Each wrong PIN takes one try. If PIN_TRIES were 3, the count would read 2, 1, then 0.
        for (int left = CloudKeyStandIn.PIN_TRIES - 1; left >= 0; left--) {
            refused("000000", hash);
            assertEquals(left, service.queryCount(0, cert, null).intValue());
        }
        // Once no tries are left, even the right PIN is refused with the wrong-PIN status.
        refused("123456", hash);
    }

    private void refused(String pin, String hash) throws Exception {
        try {
            service.signBytes(SHA256, 0, pin(pin), hash, cert, null);
            fail("signed with PIN " + pin);
        } catch (PkiException expected) {
            // The server's status code is read from the service's last error once the signing call
            // has thrown.
            assertEquals(CloudKeyStandIn.STATUS_WRONG_PIN, service.getErrorMessage().getServerCode().intValue());
        }
    }
}
