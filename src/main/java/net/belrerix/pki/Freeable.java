package net.belrerix.pki;

/**
 * An object that holds resources until free() is called.
 */
public interface Freeable {
	void free();
}
