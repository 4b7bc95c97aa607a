package net.belrerix.pki.global;

import net.belrerix.pki.PkiException;

/**
 * A message digest.
 */
public interface IHash {
	void update(byte[] data) throws PkiException;

	byte[] doFinal() throws PkiException;
}
