/*
 * Wraps a native enveloped-data object referenced by a long handle, created by decoding bytes or a
 * stream and released by free or by finalization. Getters pass the handle to static native calls,
 * and returned sub-handles are wrapped into KeyTransRecipientInfo and AlgorithmIdentifier objects.
 * Adding a recipient turns it into a temporary native handle that is freed after the call. A
 * handle of 0 means no object, and free resets it to 0.
 */
package net.belrerix.pki.asn1;

import java.io.IOException;
import java.io.InputStream;

import net.belrerix.pki.Freeable;
import net.belrerix.pki.MemoryInputStream;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

public class EnvelopedData implements Freeable {
	/**
	 * 0 before a successful decode and after free; methods other than free pass it on without
	 * checking it.
	 */
	private long hEnvelopedData = 0;
	/**
	 * Nothing in the class changes this, so encode and encodeToStream always pass true as
	 * containsContentInfo.
	 */
	private boolean isContentInfo = true;
	static {
		Util.loadJNI();
	}

	public EnvelopedData(InputStream content) throws PkiException, IOException {
		// The stream is wrapped in a MemoryInputStream and its buffer handle is decoded; the
		// finally block closes it whether or not decoding succeeds, and close errors are
		// swallowed.
		MemoryInputStream mem = new MemoryInputStream(content);
		try {
			hEnvelopedData = decodeEnvelopedDataFromBuffer(mem.buffer());
			// The native decoder signals failure by returning a 0 handle.
			if (0 == hEnvelopedData) {
				throw new PkiException("bad EnvelopedData");
			}
		} finally {
			try {
				mem.close();
			} catch (Exception e) {
			}
		}
	}

	public EnvelopedData(byte[] content, int contentOffset, int contentLen) throws PkiException {
		hEnvelopedData = decodeEnvelopedData(content, contentOffset, contentLen);
		if (0 == hEnvelopedData) {
			throw new PkiException("bad EnvelopedData");
		}
	}

	public EnvelopedData(byte[] content) throws PkiException {
		this(content, 0, content.length);
	}

	/**
	 * A second call does nothing, because the handle is reset to 0 after the native free.
	 */
	public void free() {
		if (0 != hEnvelopedData) {
			freeEnvelopedData(hEnvelopedData);
			hEnvelopedData = 0;
		}
	}

	public int getVersion() throws PkiException {
		return getVersion(this.hEnvelopedData);
	}

	public byte[] encode() throws PkiException {
		return encode(this.hEnvelopedData, this.isContentInfo);
	}

	public InputStream encodeToStream() throws PkiException {
		// The native buffer is freed in finally once the MemoryInputStream has been built, on
		// success and on failure alike, so buf is not held past this call.
		long buf = encodeToBuffer(this.hEnvelopedData, this.isContentInfo);
		if (0 == buf) {
			throw new PkiException("encodeToBuffer fail");
		}
		try {
			return new MemoryInputStream(buf);
		} catch (Exception e) {
			throw new PkiException("encodeToStream fail");
		} finally {
			Util.freeBuffer(buf);
		}
	}

	public String getEncryptedContentType() throws PkiException {
		return getEncryptedContentType(this.hEnvelopedData);
	}

	public AlgorithmIdentifier getContentEncryptionAlgorithmIdentifier() throws PkiException {
		long handle = getContentEncryptionAlgorithmIdentifier(this.hEnvelopedData);
		return new AlgorithmIdentifier(handle);
	}

	public byte[] getEncryptedContent() throws PkiException {
		return getEncryptedContent(this.hEnvelopedData);
	}

	public InputStream getEncryptedContentToStream() throws PkiException {
		// Same pattern as encodeToStream: a 0 buffer means failure, and the buffer is freed after
		// the stream is built.
		long buf = getEncryptedContentToBuffer(this.hEnvelopedData);
		if (0 == buf) {
			throw new PkiException("getEncryptedContentToBuffer fail");
		}
		try {
			return new MemoryInputStream(buf);
		} catch (Exception e) {
			throw new PkiException("getEncryptedContentToBuffer fail");
		} finally {
			Util.freeBuffer(buf);
		}
	}

	public KeyTransRecipientInfo[] getKeyTransRecipientInfo() throws PkiException {
		// A null array means the native call failed; an empty array gives an empty result array.
		long handles[] = getKeyTransRecipientInfo(this.hEnvelopedData);
		if (null == handles) {
			throw new PkiException("getKeyTransRecipientInfo fail");
		}
		KeyTransRecipientInfo infos[] = new KeyTransRecipientInfo[handles.length];
		for (int i = 0; i < handles.length; i++) {
			infos[i] = new KeyTransRecipientInfo(handles[i]);
		}
		return infos;
	}

	public void addKeyTransRecipientInfo(KeyTransRecipientInfo ktri)
			throws PkiException {
		// The recipient is encoded into a new native handle, which the finally block frees whether
		// the add succeeds or throws.
		long hKtri = ktri.toHandle();
		try {
			if (!addKeyTransRecipientInfo(this.hEnvelopedData, hKtri)) {
				throw new PkiException("addKeyTransRecipientInfo fail");
			}
		} finally {
			if (0 != hKtri) {
				KeyTransRecipientInfo.freeHandle(hKtri);
			}
		}
	}

	/**
	 * Encodes the identifier and asks native code to remove the matching recipient; if encoding
	 * fails, the method returns false instead of throwing.
	 */
	public boolean deleteKeyTransRecipientInfo(RecipientIdentifier rid) {
		try {
			byte[] rid4bytes = rid.encode();
			return deleteKeyTransRecipientInfo(this.hEnvelopedData, rid4bytes);
		} catch (PkiException e) {
			return false;
		}
	}

	/**
	 * Frees the native object under the instance lock, then runs the superclass finalizer even if
	 * free throws.
	 */
	protected void finalize() throws Throwable {
		try {
			synchronized (this) {
				free();
			}
		} finally {
			super.finalize();
		}
	}

	private native long decodeEnvelopedDataFromBuffer(long hBuffer);

	private native long decodeEnvelopedData( byte[] fromBuffer, int bufferOffset, int bufferLen);

	private static native int getVersion(long pEnvelopedData);

	private static native byte[] encode(long pEnvelopedData, boolean containsContentInfo);

	private static native long encodeToBuffer(long pEnvelopedData,
			boolean containsContentInfo);

	private static native void freeEnvelopedData(long pEnvelopedData);

	private static native byte[] getEncryptedContent(long pEnvelopedData);

	private static native long getEncryptedContentToBuffer(long pEnvelopedData);

	public native boolean addKeyTransRecipientInfo(long pEnvelopedData,
			long pKeyTransRecipientInfo);

	public native boolean deleteKeyTransRecipientInfo(long pEnvelopedData,
			byte[] rid4bytes);

	private static native long getContentEncryptionAlgorithmIdentifier(
			long pEnvelopedData);

	public static native long[] getKeyTransRecipientInfo(long pEnvelopedData);

	private static native String getEncryptedContentType(long pEnvelopedData);
}
