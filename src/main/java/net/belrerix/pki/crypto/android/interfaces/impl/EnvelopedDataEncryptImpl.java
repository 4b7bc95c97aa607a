/*
 * Builds an enveloped, recipient-encrypted message in three stages: certificates are queued in
 * certslist, encryptInit moves them into a new EnvelopedData, and encryptUpdate and encryptFinal
 * feed data through it. envelopedDataEncrypt2 runs the whole sequence at once and joins the three
 * outputs into one byte array. The EnvelopedData in m_encrypt is shared state, so update and final
 * must follow an init on the same object.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.EnvelopedData;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.interfaces.EnvelopedDataEncryptInterface;

public class EnvelopedDataEncryptImpl implements EnvelopedDataEncryptInterface {

	/**
	 * Replaced at each encryptInit, which frees the previous context first.
	 */
	private EnvelopedData m_encrypt = null;

	private List<Certificate> certslist = new ArrayList<Certificate>();

	public byte[] envelopedDataEncrypt(List<Certificate> certs, byte[] data)
			throws PkiException {
		return envelopedDataEncrypt2(certs, data, 0, data.length);
	}

	public byte[] envelopedDataEncrypt2(List<Certificate> certs, byte[] data,
			int dataoff, int datalen) throws PkiException {

		// Clears queued certificates before validation so entries left from an earlier partial
		// call cannot leak into this message; addCert skips null entries.
		certslist.clear();
		if (certs == null || certs.isEmpty()) {
			throw new PkiException("cert is null");
		}

		for (Certificate certificate : certs) {
			addCert(certificate);
		}

		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			os.write(encryptInit());
			os.write(encryptUpdate(data, dataoff, datalen));
			os.write(encryptFinal());
			return os.toByteArray();
		} catch (IOException e) {
			throw new PkiException(e.getMessage());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean addCert(Certificate cert) throws PkiException {
		if (cert == null) {
			return false;
		}
		certslist.add(cert);
		return true;
	}

	@Override
	public byte[] encryptInit() throws PkiException {

		if (m_encrypt != null) {
			m_encrypt.free();
		}

		m_encrypt = new EnvelopedData(true);

		for (int i = 0; i < certslist.size(); i++) {
			m_encrypt.addCertificate(certslist.get(i), true);
		}

		// Emptying the queue after copying means the next encryptInit starts with no recipients
		// unless addCert is called again.
		certslist.clear();

		return m_encrypt.encryptInit();

	}

	@Override
	public byte[] encryptUpdate(byte[] data, int dataoff, int datalen)
			throws PkiException {
		if (m_encrypt == null) {
			throw new PkiException("call encryptInit first");
		}
		// Only the upper bound is checked: for data of length 10, offset 4 with length 6 passes,
		// while offset 5 with length 6 fails.
		if (data == null || data.length < (dataoff + datalen)) {
			throw new PkiException("data error");
		}
		return m_encrypt.encryptUpdate(data, dataoff, datalen);
	}

	@Override
	public byte[] encryptFinal() throws PkiException {
		if (m_encrypt == null) {
			throw new PkiException("call encryptInit first");
		}
		return m_encrypt.encryptFinal();
	}

}
