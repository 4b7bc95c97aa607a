/*
 * Checked base exception of the SDK; each constructor passes its message and cause unchanged to
 * Exception.
 */
package net.belrerix.pki;

/**
 * The exception of the PKI SDK.
 */
public class PkiException extends Exception {
	public PkiException() {
		super();
	}

	public PkiException(String message) {
		super(message);
	}

	public PkiException(String message, Throwable cause) {
		super(message, cause);
	}

	public PkiException(Throwable cause) {
		super(cause);
	}
}
