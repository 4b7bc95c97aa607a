package net.belrerix.pki.encoding.json;

/**
 * The JSON null.
 */
public final class JSONNull extends JSON {
	public static final JSONNull Null = new JSONNull();

	private JSONNull() {
	}

	@Override
	public String encode(String newline, int deep, String tab) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deep; i++) {
			sb.append(tab);
		}
		return sb.append("null").toString();
	}

	@Override
	public byte[] normalize() {
		return new byte[] {'n', 'u', 'l', 'l'};
	}
}
