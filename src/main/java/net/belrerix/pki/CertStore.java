package net.belrerix.pki;

/**
 * A store of trusted certificates of the native crypto library, known by its handle.
 */
public final class CertStore {
	long hStore;
}
