/*
 * Supplies random bytes from a java.security.SecureRandom, either a new one or one passed in.
 * getInstance returns one shared default instance, created lazily through a holder class; the SM2
 * encryption fallback uses it.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.security.SecureRandom;

import net.belrerix.pki.PkiException;

public class JCESecureRandomGenerator implements SecureRandomGenerator {

	private SecureRandom rand;
	public JCESecureRandomGenerator(){
		rand=new SecureRandom();
	}
	public JCESecureRandomGenerator(SecureRandom rand){
		this.rand=rand;
	}
	
	@Override
	public byte[] generate(int len) throws PkiException {
		// The len bytes come from SecureRandom.generateSeed on the wrapped generator.
		return rand.generateSeed(len);
	}

	/**
	 * The holder class loads only on the first getInstance call, so the default SecureRandom is
	 * created then, and class-loading rules make that happen once across threads.
	 */
	private static class JCESecureRandomGeneratorHolder {
		private final static JCESecureRandomGenerator INSTANCE = new JCESecureRandomGenerator();
	}

	public static JCESecureRandomGenerator getInstance(){
		return JCESecureRandomGeneratorHolder.INSTANCE;
	}
	
}
