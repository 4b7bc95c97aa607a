/*
 * Collects certificates from a hardware device whose key pairs can sign or decrypt, and pairs each
 * one with a signer and a private-key decrypter bound to its key pair. Construction walks the
 * device's key pairs through init, then each pair's certificates through addKeyPair, and addCert
 * decides which helpers each certificate keeps. Device handles, key pairs and certificates are
 * freed as soon as they have been read. The helpers stored in the list stay alive until free is
 * called, so callers must call free when they are done iterating.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.util.ArrayList;
import java.util.Iterator;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Device;
import net.belrerix.pki.Freeable;
import net.belrerix.pki.KeyPair;
import net.belrerix.pki.PkiException;

public final class BelrerixDevice implements Freeable,
		Iterable<X509CertificateAndPrivateKey> {
	private ArrayList<X509CertificateAndPrivateKey> certList;
	/**
	 * Looks up the device by type, name and slot, and checks the password only when it is
	 * non-null. If loading fails, the entries already built are released before the exception
	 * propagates. The device handle is freed on every path, including the success path, because
	 * entries keep only their own encoded certificate and helpers.
	 */
	public BelrerixDevice(int devicetype, String devicename, int slotid, String pwd)
			throws PkiException {
		certList = new ArrayList<X509CertificateAndPrivateKey>();
		Device device = null;
		try {
			device = Device.findDevice(devicetype, devicename, slotid);
			if (device == null) {
				throw new PkiException("no such device");
			}
			if (pwd != null) {
				if (!device.verifyPwd(1, pwd)) {
					throw new PkiException("bad pwd");
				}
			}
			try {
				init(device);
			} catch (PkiException e) {
				free();
				throw e;
			}
		} finally {
			if (device != null)
				device.free();
		}
	}
	/**
	 * The caller owns this device, and it is not freed here. A PkiException during loading is
	 * swallowed, which leaves an empty or partial list.
	 */
	public BelrerixDevice(Device device) {
		certList = new ArrayList<X509CertificateAndPrivateKey>();
		try {
			init(device);
		} catch (PkiException e) {
		}
	}
	private void init(Device device) throws PkiException {
		for (int i = 0, n = device.getKeyPairCount(); i < n; i++) {
			KeyPair keypair = device.getKeyPair(i);
			if (keypair != null) {
				try {
					addKeyPair(keypair);
				} finally {
					keypair.free();
				}
			}
		}
	}
	/**
	 * Each certificate gets fresh signer and decrypter instances, since addCert may free or keep
	 * each one independently. A PkiException stops the scan of this key pair's remaining
	 * certificates.
	 */
	private void addKeyPair(KeyPair keypair) {
		try {
			for (int i = 0, n = keypair.getCertificateCount(); i < n; i++) {
				Certificate cert = null;
				try {
					cert = keypair.getCertificate(i);
					if (cert != null) {
						addCert(cert, new BelrerixSigner(keypair),
								new BelrerixPrivateKeyDecrypter(keypair));
					}
				} finally {
					if (cert != null)
						cert.free();
				}
			}
		} catch (PkiException e) {
		}
	}
	private void addCert(Certificate cert, Signable signer,
			PrivateKeyDecrypter privkeyDecrypter) {
		try {
			int keyusage = cert.getKeyUsage();
			// keep the signer only for signing key usages within validity
			if ((keyusage & 0x63) != 0) {
				if (!cert.isInValidity()) {
					if (signer instanceof Freeable) {
						((Freeable) signer).free();
					}
					signer = null;
				}
			} else {
				if (signer instanceof Freeable) {
					((Freeable) signer).free();
				}
				signer = null;
			}
			// keep the decrypter only for encipherment key usages
			if ((keyusage & 0xc) == 0) {
				if (privkeyDecrypter instanceof Freeable) {
					((Freeable) privkeyDecrypter).free();
				}
				privkeyDecrypter = null;
			}
			// Neither helper is usable, so the certificate is skipped; any discarded helper has
			// already been freed above.
			if (signer == null && privkeyDecrypter == null)
				return;
			X509Certificate x509 = new X509Certificate(cert.derEncode());
			X509CertificateAndPrivateKey item = new X509CertificateAndPrivateKey(
					x509, signer, privkeyDecrypter);
			certList.add(item);
		} catch (PkiException e) {
			if (signer instanceof Freeable) {
				((Freeable) signer).free();
			}
			if (privkeyDecrypter instanceof Freeable) {
				((Freeable) privkeyDecrypter).free();
			}
		}
	}
	public Iterator<X509CertificateAndPrivateKey> iterator() {
		return certList.iterator();
	}
	/**
	 * Releases the helpers held by each entry, then empties the list, so a second call finds
	 * nothing to free.
	 */
	public void free() {
		for (int i = 0; i < certList.size(); i++) {
			X509CertificateAndPrivateKey item = certList.get(i);
			Signable signer = item.getSigner();
			if (signer != null && signer instanceof Freeable) {
				((Freeable) signer).free();
			}
			PrivateKeyDecrypter privkeyDecrypter = item
					.getPrivateKeyDecrypter();
			if (privkeyDecrypter != null && privkeyDecrypter instanceof Freeable) {
				((Freeable) privkeyDecrypter).free();
			}
		}
		certList.clear();
	}
}
