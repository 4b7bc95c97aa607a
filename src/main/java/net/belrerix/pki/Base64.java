package net.belrerix.pki;

/**
 * Base64 text of octets.
 */
public final class Base64 {
	private Base64() {
	}

	/**
	 * @param flag 1: one line; 0: MIME lines of 76 characters
	 */
	public static String encode(int flag, byte[] data) {
		if ((flag & 1) != 0) {
			return java.util.Base64.getEncoder().encodeToString(data);
		}
		return java.util.Base64.getMimeEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other white space in the text are skipped.
	 */
	public static byte[] decode(int flag, String text) throws PkiException {
		try {
			return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new PkiException("bad base64: " + e.getMessage());
		}
	}
}
