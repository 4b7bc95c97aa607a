package net.belrerix.pki.encoding.globalplatform;

/**
 * The BER length fields of GlobalPlatform certificate and key data objects.
 */
final class Certificate {
	private Certificate() {
	}

	/**
	 * @return the octets of the length field for the length
	 */
	static int getLengthEncodeLength(int length) {
		if (length < 0x80) {
			return 1;
		}
		if (length < 0x100) {
			return 2;
		}
		if (length < 0x10000) {
			return 3;
		}
		return length < 0x1000000 ? 4 : 5;
	}

	/**
	 * Writes the length field at pos.
	 *
	 * @return the octets written
	 */
	static int encodeLength(byte[] out, int pos, int length) {
		int n = getLengthEncodeLength(length);
		if (n == 1) {
			out[pos] = (byte) length;
			return 1;
		}
		out[pos] = (byte) (0x80 | (n - 1));
		for (int i = n - 1; i >= 1; i--) {
			out[pos + i] = (byte) length;
			length >>>= 8;
		}
		return n;
	}

	/**
	 * @return the length in the field at pos, or -1 if the field is bad or cut off
	 */
	static int decodeLength(byte[] bs, int pos) {
		if (pos >= bs.length) {
			return -1;
		}
		int b = bs[pos] & 0xff;
		if (b < 0x80) {
			return b;
		}
		int n = b & 0x7f;
		if (n == 0 || n > 3 || pos + n >= bs.length) {
			return -1;
		}
		int length = 0;
		for (int i = 1; i <= n; i++) {
			length = (length << 8) | (bs[pos + i] & 0xff);
		}
		return length;
	}
}
