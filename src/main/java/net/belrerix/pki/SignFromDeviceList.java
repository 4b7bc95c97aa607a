/*
 * Tries each device in list order and returns the first signature produced.
 */
package net.belrerix.pki;

import java.util.List;

class SignFromDeviceList implements ISignHash
{
	private List<GeneralDevice> devices=null;
	
	SignFromDeviceList(List<GeneralDevice> devices)
	{
		this.devices=devices;
	}
	
	public byte[] sign(Certificate cert,int hashAlgo,Object padding,byte[] digest) throws PkiException
	{
		ISignHash sign=null;
		for(GeneralDevice dev:devices)
		{
			try
			{
				// Only NonExistentException moves on to the next device; any other exception ends
				// the search at once. Each Freeable sign object is freed after its attempt, even
				// on success. An empty list ends in NonExistentException.
				sign=dev.getSignHashObject();
				return sign.sign(cert,hashAlgo,padding,digest);
			}
			catch(NonExistentException e)
			{
				// 该设备中没有对应密钥对，尝试下一个设备
			}
			finally
			{
				if(sign instanceof Freeable)
					((Freeable)sign).free();
				sign=null;
			}
		}
		throw new NonExistentException("no such keypair");
	}
}
