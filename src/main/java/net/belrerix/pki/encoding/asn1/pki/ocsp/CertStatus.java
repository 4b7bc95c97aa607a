package net.belrerix.pki.encoding.asn1.pki.ocsp;

/**
 * CertStatus ::= CHOICE { good [0], revoked [1], unknown [2] }
 */
public final class CertStatus {
	private final int type;

	CertStatus(int type) {
		this.type = type;
	}

	/**
	 * @return 0 good, 1 revoked, 2 unknown
	 */
	public int getType() {
		return type;
	}
}
