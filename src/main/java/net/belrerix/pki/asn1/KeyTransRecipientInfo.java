/*
 * Holds one key-transport recipient entry: version, recipient identifier, key-encryption algorithm
 * and encrypted key. It is built from values, or from a native handle whose init fills the fields
 * plus two sub-handles that become RecipientIdentifier and AlgorithmIdentifier objects. encode and
 * toHandle both encode the identifier and algorithm first and pass the results to native code. The
 * handle from toHandle is released by the caller with freeHandle, as EnvelopedData does.
 */
package net.belrerix.pki.asn1;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

public class KeyTransRecipientInfo {
	private int version;
	private RecipientIdentifier rid;
	private AlgorithmIdentifier keyEncryptionAlgorithm;
	private byte[] encryptedKey;
	/**
	 * Sub-handles that only matter inside the handle constructor; they are reset to 0 once
	 * wrapped.
	 */
	private long ridHandle = 0;
	private long keyEncryptionAlgorithmHandle = 0;
	static {
		Util.loadJNI();
	}

	public KeyTransRecipientInfo(int version, RecipientIdentifier rid, AlgorithmIdentifier keyEncryptionAlgorithm, byte[] encryptedKey) {
		this.version = version;
		this.rid = rid;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.encryptedKey = encryptedKey;
	}

	KeyTransRecipientInfo(long hKeyTransRecipientInfo) throws PkiException {
		init(hKeyTransRecipientInfo);
		// init must run first, so both handle fields are set before they are wrapped here.
		this.keyEncryptionAlgorithm = new AlgorithmIdentifier(this.keyEncryptionAlgorithmHandle);
		this.rid = new RecipientIdentifier(this.ridHandle);
		this.keyEncryptionAlgorithmHandle = 0;
		this.ridHandle = 0;
	}

	public int getVersion() {
		return this.version;
	}

	public RecipientIdentifier getRecipientIdentifier() {
		return this.rid;
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return this.keyEncryptionAlgorithm;
	}

	public byte[] getEncryptedKey() {
		return this.encryptedKey;
	}

	public byte[] encode() throws PkiException {
		// rid and keyEncryptionAlgorithm must be non-null, since both are encoded before the
		// native call.
		return encode(this.version, this.rid.encode(), this.keyEncryptionAlgorithm.encode(), this.encryptedKey);
	}

	long toHandle() throws PkiException {
		return toHandle(this.version, this.rid.encode(), this.keyEncryptionAlgorithm.encode(), this.encryptedKey);
	}

	private static native byte[] encode(int version, byte[] rid, byte[] keyEncryptionAlgorithm, byte[] encryptedKey);

	private native void init(long hKeyTransRecipientInfo);

	static native void freeHandle(long hKeyTransRecipientInfo);

	private static native long toHandle(int version, byte[] rid, byte[] keyEncryptionAlgorithm, byte[] encryptedKey);
}
