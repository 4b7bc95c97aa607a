/*
 * Signs a precomputed digest with a key held on a device. It works through its own duplicate of
 * the device, which free releases.
 */
package net.belrerix.pki;

class SignFromDevice implements Freeable,ISignHash
{
	private Device device=null;
	
	SignFromDevice(Device device) throws PkiException
	{
		this.device=device.dup();
	}
	
	public byte[] sign(Certificate cert,int hashAlgo,Object padding,byte[] digest) throws PkiException
	{

		Signature signature=null;
		
		try
		{
			try
			{
				signature=device.getSignatureObjectForSign(cert, hashAlgo, padding);
				// The password check runs only after the signature object is found, so a failed
				// lookup never prompts. The Signature is freed in finally on every path.
				device.forceVerifyUserPwd("签名");
				return signature.signHash(digest);
			}
			catch(PkiException e)
			{
				throw e;
			}
			catch(Exception e)
			{
				throw new PkiException(e);
			}
		}
		finally
		{
			if(signature!=null)
				signature.free();
		}
	}

	public void free()
	{
		device.free();
	}
}
