package net.belrerix.pki.encoding;

import net.belrerix.pki.PkiException;

/**
 * Base64 decoding.
 */
public final class Base64 {
	private Base64() {
	}

	/**
	 * @param skipSpace skip line breaks and other white space; otherwise they are an error
	 */
	public static byte[] decode(boolean skipSpace, String text) throws PkiException {
		try {
			return java.util.Base64.getDecoder().decode(skipSpace ? text.replaceAll("\\s", "") : text);
		} catch (IllegalArgumentException e) {
			throw new PkiException("bad base64: " + e.getMessage());
		}
	}
}
