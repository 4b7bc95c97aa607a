/*
 * Converts octets to two hex digits each, high nibble first, and back again; decoding accepts
 * either letter case.
 */
package net.belrerix.pki.encoding;

import net.belrerix.pki.PkiException;

/**
 * Hexadecimal text of octets.
 */
public final class Hex {
	private Hex() {
	}

	public static String encode(boolean upper, byte[] data) {
		char[] digits = (upper ? "0123456789ABCDEF" : "0123456789abcdef").toCharArray();
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask removes sign extension: for octet 0xA5 (-91), -91 >> 4 is -6, and -6 & 0xf
			// is 10, giving 'a'.
			out[2 * i] = digits[(data[i] >> 4) & 0xf];
			out[2 * i + 1] = digits[data[i] & 0xf];
		}
		return new String(out);
	}

	public static byte[] decode(String hex) throws PkiException {
		if (hex.length() % 2 != 0) {
			throw new PkiException("bad hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit returns -1 for a non-hex character, which is rejected below; for
			// "1F" it gives 1 and 15, so the octet is 0x1F.
			int h = Character.digit(hex.charAt(2 * i), 16);
			int l = Character.digit(hex.charAt(2 * i + 1), 16);
			if (h < 0 || l < 0) {
				throw new PkiException("bad hex char");
			}
			out[i] = (byte) ((h << 4) | l);
		}
		return out;
	}
}
