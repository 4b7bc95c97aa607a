/*
 * Holds an algorithm name and optional raw parameter bytes, set directly by the caller or filled
 * by native init from a native handle or from encoded bytes. encode turns the name into ASCII
 * bytes and hands it, with the parameters when present, to one of two native encoders.
 */
package net.belrerix.pki.asn1;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

public class AlgorithmIdentifier {
	private String algorithm;
	private byte[] parameters = null;
	static {
		Util.loadJNI();
	}

	public AlgorithmIdentifier(String algorithm, byte[] parameters) {
		this.algorithm = algorithm;
		this.parameters = parameters;
	}

	public AlgorithmIdentifier(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Package-private constructor used by EnvelopedData and KeyTransRecipientInfo to turn a native
	 * handle into a Java object through init.
	 */
	AlgorithmIdentifier(long hAlgorithmIdentifier) throws PkiException {
		init(hAlgorithmIdentifier);
	}

	public AlgorithmIdentifier(byte[] fromBuffer) throws PkiException {
		init(fromBuffer, 0, fromBuffer.length);
	}

	public AlgorithmIdentifier(byte[] fromBuffer, int bufferOffset, int bufferLen) throws PkiException {
		init(fromBuffer, bufferOffset, bufferLen);
	}
	
	public String getAlgorithm() {
		return algorithm;
	}

	public byte[] getParameters() {
		return this.parameters;
	}

	public boolean hasParameters() {
		return (null != this.parameters);
	}

	/**
	 * True only for the two bytes 05 00, the DER encoding of an ASN.1 NULL; a null array or any
	 * other length gives false.
	 */
	public boolean hasNullParameters() {
		if (null == parameters) {
			return false;
		}
		if (2 != parameters.length) {
			return false;
		}
		return (5 == parameters[0]) && (0 == parameters[1]);
	}

	public byte[] encode() throws PkiException {
		// Any exception here, including a null algorithm name, comes out as one PkiException with
		// a fixed message.
		try {
			byte[] bAlg = algorithm.getBytes("ASCII");
			if (null == parameters) {
				return encode(bAlg);
			} else {
				return encode(bAlg, parameters);
			}
		} catch (Exception e) {
			throw new PkiException("encode AlgorithmIdentifier fail");
		}
	}

	private native void init(long hAlgorithmIdentifier);

	private native void init(byte[] fromBuffer, int bufferOffset,
			int bufferLen);

	private static native byte[] encode(byte[] algorithm);

	private static native byte[] encode(byte[] algorithm, byte[] parameters);
}
