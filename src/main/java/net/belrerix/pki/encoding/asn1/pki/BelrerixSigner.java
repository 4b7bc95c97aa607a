/*
 * Signs data with a duplicated native key pair. The signature OID maps to a native id through
 * BelrerixVerifier.getBelrerixSignAlgorithm. Each call creates a Signature, feeds it the data
 * range once and frees it afterwards.
 */
package net.belrerix.pki.encoding.asn1.pki;

import net.belrerix.pki.Freeable;
import net.belrerix.pki.KeyPair;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Signature;

/**
 * Signer backed by a native key pair
 */
public final class BelrerixSigner implements Freeable, Signable {
	private KeyPair keypair;
	public BelrerixSigner(KeyPair keypair) throws PkiException {
		this.keypair = keypair.dup();
		if (this.keypair == null) {
			throw new PkiException("keypair dup fail");
		}
	}

	public byte[] sign(AlgorithmIdentifier signatureAlgorithm, byte[] data, int off, int len) throws PkiException {
		String signOID = signatureAlgorithm.getOid();
		int signnetcaid = BelrerixVerifier.getBelrerixSignAlgorithm(signOID);
		if (signnetcaid < 0) {
			throw new PkiException("unknown signature algorithm " + signOID);
		}
		
		// Id 22, from 1.2.840.113549.1.1.10, is mapped but refused here, just as BelrerixVerifier
		// refuses it.
		if (signnetcaid == 22) {
			throw new PkiException("unsupported rsa pss signature algorithm");
		}

		Signature ns = null;
		try {
			// A fresh Signature per call, freed in finally, means no signing state carries over
			// between calls.
			ns = new Signature(signnetcaid, keypair);
			ns.update(data, off, len);
			byte[] sig = ns.sign();
			return sig;
		} finally {
			if (ns != null)
				ns.free();
		}
	}

	public void free() {
		keypair.free();
	}
}
