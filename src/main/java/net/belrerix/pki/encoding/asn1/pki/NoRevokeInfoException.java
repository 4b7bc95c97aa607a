/*
 * A PkiException subtype for the case where no revocation information is available; its four
 * constructors pass the message and cause through to PkiException.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.PkiException;

/**
 * Exception for no revoke info
 */
public class NoRevokeInfoException extends PkiException {
	private static final long serialVersionUID = -1283735066909307629L;
	public NoRevokeInfoException(String msg) {
		super(msg);
	}
	/**
	 * Leaves both message and cause unset.
	 */
	public NoRevokeInfoException() {}
	public NoRevokeInfoException(Throwable cause) {
		super(cause);
	}
	public NoRevokeInfoException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
