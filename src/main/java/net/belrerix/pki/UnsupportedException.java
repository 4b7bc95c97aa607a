package net.belrerix.pki;

/**
 * Raised by a device for an operation that it does not support.
 */
public class UnsupportedException extends PkiException {
	public UnsupportedException() {
		super("unsupported operation");
	}

	public UnsupportedException(String message) {
		super(message);
	}
}
