/*
 * Signs a precomputed digest with a JCA private key taken from a key store device. It picks a
 * NONEwith algorithm so the digest is signed as given and not hashed again.
 */
package net.belrerix.pki;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;

class SignFromKeyStore implements ISignHash
{
	private KeyStoreDevice device;

	SignFromKeyStore(KeyStoreDevice device)
	{
		this.device=device;
	}
	
	@Override
	public byte[] sign(Certificate cert, int hashAlgo, Object padding,byte[] digest) throws PkiException
	{
		//先测试证书是否有效
		if(!cert.isInValidity())
			throw new PkiException("cert not in validity");
		
		
		// The validity check runs before the key lookup, so a certificate outside its validity
		// period fails with PkiException even when a matching key exists. A missing key gives
		// NonExistentException.
		PrivateKey privateKey=device.getPrivateKey(cert);
		if(privateKey==null)
			throw new NonExistentException("no match keypair");
		
		// For example, hashAlgo 7 maps to NONEwithRSA and 13 to NONEwithDSA, while an unlisted
		// code such as 0 yields null and a PkiException.
		String algo=getSignAlgorithmName(hashAlgo);
		if(algo==null)
			throw new PkiException("unsupport sign algorithm "+hashAlgo);
		
		try
		{
			// Each checked JCA exception is wrapped in PkiException, so callers see a single
			// exception type.
			java.security.Signature s=java.security.Signature.getInstance(algo);
			s.initSign(privateKey);
			s.update(digest);
			return s.sign();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new PkiException(e);
		}
		catch (InvalidKeyException e)
		{
			throw new PkiException(e);
		}
		catch (SignatureException e)
		{
			throw new PkiException(e);
		}
	}
	
	// 将签名算法映射为对已计算摘要签名的JCA算法名，不支持时返回null
	private String getSignAlgorithmName(int hashAlgo)
	{
		// Codes are matched group by group. No code appears in two groups, so the order of the
		// checks does not change the result.
		if(hashAlgo == 1
				||hashAlgo == 7
				||hashAlgo == 2
				||hashAlgo == 8
				||hashAlgo == 3
				||hashAlgo == 9
				||hashAlgo == 4
				||hashAlgo == 10
				||hashAlgo == 5
				||hashAlgo == 11
				||hashAlgo == 6
				||hashAlgo == 12
				||hashAlgo == 34
				||hashAlgo == 35
				||hashAlgo == 36
				||hashAlgo == 37
				||hashAlgo == 38
				||hashAlgo == 39
				||hashAlgo == 32
				||hashAlgo == 31
				||hashAlgo == 24)
		{
			return "NONEwithRSA";
		}
		else if(hashAlgo == 13
				||hashAlgo == 14
				||hashAlgo == 15)
		{
			return "NONEwithDSA";
		}
		else if(hashAlgo == 16
				||hashAlgo == 17
				||hashAlgo == 18
				||hashAlgo == 19
				||hashAlgo == 20
				||hashAlgo == 40
				||hashAlgo == 41
				||hashAlgo == 42
				||hashAlgo == 43)
		{
			return "NONEwithECDSA";
		}
		else if(hashAlgo == 26
				||hashAlgo == 27
				||hashAlgo == 28
				||hashAlgo == 29
				||hashAlgo == 30
				||hashAlgo == 25
				||hashAlgo == 33)
		{
			return "NONEwithSM2";
		}
		
		return null;
	}
}
