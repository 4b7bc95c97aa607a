/*
 * Computes message digests for an AlgorithmIdentifier through the JCA MessageDigest, either in one
 * call with hash or step by step with init, update and digest. The OID is turned into a JCA name
 * from the per-instance alias map first, then from a built-in table, and otherwise is used as is.
 * If the JCA lacks a requested SM3, both paths fall back to the library's own SM3 class. The
 * step-by-step path keeps its state in mdObj, sm3Obj and isSM3, so init must come before update
 * and digest.
 */
package net.belrerix.pki.encoding.asn1.pki;

import java.util.HashMap;

import net.belrerix.pki.PkiException;

public final class JCEHasher implements Hashable {
	/**
	 * Provider name passed to MessageDigest.getInstance; null means the JCA's default provider
	 * search.
	 */
	private String hashProvider = null;
	private java.security.MessageDigest mdObj =null;
	private boolean isSM3 = false;
	private net.belrerix.pki.algorithm.SM3 sm3Obj = null;
	/**
	 * Maps an OID to a JCA name, filled by addSignatureAlgorithmAlias; it is checked before the
	 * built-in table, so an alias overrides it.
	 */
	private HashMap<String, String> map;
	
	public JCEHasher() {
		map = new HashMap<String, String>();
	}
	
	public JCEHasher(String hashProvider , String signProvider) {
		map = new HashMap<String, String>();
		this.hashProvider=hashProvider;
	}
	
	public void addSignatureAlgorithmAlias(String oid, String jceSignatureAlgorithm) {
		map.put(oid, jceSignatureAlgorithm);
	}

	@Override
	public byte[] hash(AlgorithmIdentifier algid, byte[] input, int offset, int len) throws PkiException {
		// A new MessageDigest is made on every call, so hash shares no state with the
		// init/update/digest path and can run between those calls.
		java.security.MessageDigest md;
		String jceDigestAlgorithm=getHashAlgorithmName(algid);
		
		try {
			if(hashProvider!=null) {
				md = java.security.MessageDigest.getInstance(jceDigestAlgorithm, hashProvider);
			} else {
				md = java.security.MessageDigest.getInstance(jceDigestAlgorithm);
			}
			md.update(input, offset, len);
			return md.digest();
		} catch (java.security.NoSuchAlgorithmException e) {
			// Only SM3 has a fallback: if the JCA lookup fails for that name, the bundled SM3
			// hashes the same slice; any other missing algorithm becomes a PkiException.
			if("SM3".equals(jceDigestAlgorithm)){
				net.belrerix.pki.algorithm.SM3 sm3=new net.belrerix.pki.algorithm.SM3();
				sm3.update(input, offset, len);
				return sm3.doFinal();
			}
			throw new PkiException("NoSuchAlgorithmException: "+e.getMessage());
		} catch (java.security.NoSuchProviderException e) {
			throw new PkiException("NoSuchProviderException: "+e.getMessage());
		}
	}
	
	private String getHashAlgorithmName(AlgorithmIdentifier algid) {
		String oid = algid.getOid();
		// Example: after addSignatureAlgorithmAlias("1.3.14.3.2.26", "SHA1"), an identifier with
		// that OID resolves to "SHA1" instead of the table's "SHA-1".
		String jceHashAlgorithmName = this.map.get(oid);

		if(jceHashAlgorithmName != null) {
			return jceHashAlgorithmName;
		}
		return this.getDefaultHashAlgorithmName(oid);
	}
	private String getDefaultHashAlgorithmName(String oid) {
		if (oid.equals("1.3.14.3.2.26")) {
			return "SHA-1";
		}
		if (oid.equals("1.2.156.10197.1.401")) {
			return "SM3";
		}
		if (oid.equals("1.2.840.113549.2.5")) {
			// MD5
			return "MD5";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.4")) {
			return "SHA-224";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.1")) {
			return "SHA-256";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.2")) {
			return "SHA-384";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.3")) {
			return "SHA-512";
		}
		if (oid.equals("1.2.840.113549.2.2")) {
			// MD2
			return "MD2";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.5")) {
			// SHA-512/224
			return "SHA-512/224";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.6")) {
			// SHA-512/256
			return "SHA-512/256";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.7")) {
			// SHA3-224
			return "SHA3-224";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.8")) {
			// SHA3-256
			return "SHA3-256";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.9")) {
			// SHA3-384
			return "SHA3-384";
		}
		if (oid.equals("2.16.840.1.101.3.4.2.10")) {
			// SHA3-512
			return "SHA3-512";
		}
		// An unknown OID is returned unchanged, so MessageDigest.getInstance receives the dotted
		// OID and either resolves it as a provider alias or throws NoSuchAlgorithmException.
		return oid;
	}
	@Override
	public void init(AlgorithmIdentifier algid) throws PkiException {
		String jceDigestAlgorithm=getHashAlgorithmName(algid);
		java.security.MessageDigest md;
		
		try {
			if(hashProvider!=null) {
				md=java.security.MessageDigest.getInstance(jceDigestAlgorithm, hashProvider);
			} else {
				md=java.security.MessageDigest.getInstance(jceDigestAlgorithm);
			}
			// A successful lookup selects the JCA engine; resetting isSM3 stops update and digest
			// from going to an SM3 engine set up by an earlier init.
			mdObj = md;
			isSM3 = false;
		} catch (java.security.NoSuchAlgorithmException e) {
			if("SM3".equals(jceDigestAlgorithm)){
				isSM3 = true;
				sm3Obj  = new net.belrerix.pki.algorithm.SM3();
				return;
			}
			throw new PkiException("NoSuchAlgorithmException: "+e.getMessage());
		} catch (java.security.NoSuchProviderException e) {
			throw new PkiException("NoSuchProviderException: "+e.getMessage());
		}
		
	}

	@Override
	public void update(byte[] input, int offset, int len) throws PkiException {
		// Either engine being set counts as initialised; isSM3 then chooses which one receives the
		// bytes.
		if(mdObj!=null || sm3Obj != null){
			if(isSM3){
				sm3Obj.update(input, offset, len);
			} else {
				mdObj.update(input, offset, len);
			}
		}else{
			throw new PkiException("call init first");
		}
	}

	@Override
	public byte[] digest() throws PkiException {
		byte[] hash = null;
		
		if(mdObj!=null || sm3Obj != null){
			if(isSM3) {
				hash = sm3Obj.doFinal();
				// Clearing the finished engine means that engine needs a fresh init before its
				// next round.
				sm3Obj = null;
			} else {
				hash= mdObj.digest();
				mdObj=null;
			}
		}else{
			throw new PkiException("call init first");
		}
		return hash;
	}

}
