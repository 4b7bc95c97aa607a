package net.belrerix.pki;

/**
 * Raised when a looked-up object (key pair, certificate) does not exist.
 */
public class NonExistentException extends PkiException {
	public NonExistentException(String message) {
		super(message);
	}
}
