package net.belrerix.pki;

/**
 * Raised when an object of the crypto layer can not be created.
 */
public class JniException extends PkiException {
	public JniException(String message) {
		super(message);
	}
}
