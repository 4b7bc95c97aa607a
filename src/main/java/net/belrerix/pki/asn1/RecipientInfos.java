/*
 * Decodes encoded RecipientInfos bytes through native code into KeyTransRecipientInfo objects and
 * keeps them along with the input array.
 */
package net.belrerix.pki.asn1;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

public class RecipientInfos {
	private byte[] data = null;
	private KeyTransRecipientInfo[] ktris = null;
	static {
		Util.loadJNI();
	}

	public RecipientInfos(byte[] recipientInfosData) throws PkiException {
		init(recipientInfosData);
	}

	private void init(byte[] recipientInfosData) throws PkiException {
		long[] handles = getKeyTransRecipientInfo(recipientInfosData);
		if (null == handles) {
			throw new PkiException("getKeyTransRecipientInfo fail");
		}

		// Every handle is wrapped into a Java object, then each handle is freed in finally, even
		// if wrapping one throws.
		try {
			this.ktris = (new KeyTransRecipientInfo[handles.length]);
			for (int i = 0; i < handles.length; ++i) {
				this.ktris[i] = new KeyTransRecipientInfo(handles[i]);
			}
			this.data = recipientInfosData;
		} finally {
			for (int i = 0; i < handles.length; ++i) {
				KeyTransRecipientInfo.freeHandle(handles[i]);
			}
		}
	}

	public KeyTransRecipientInfo[] getKeyTransRecipientInfo()
			throws PkiException {
		// Returns the internal array itself, not a copy.
		return this.ktris;
	}

	private static native long[] getKeyTransRecipientInfo(
			byte[] recipientInfosData);
}
