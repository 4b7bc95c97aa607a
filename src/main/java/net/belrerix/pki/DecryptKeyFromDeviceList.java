/*
 * Tries envelope decryption on each GeneralDevice in list order, using the key object each device
 * supplies, and stops at the first non-null result. The certificate that decrypted is kept for
 * getDecryptCertificate. Each per-device key object is freed after its attempt when it is
 * Freeable. free releases only the kept certificate, not the devices.
 */
package net.belrerix.pki;

import java.util.Iterator;
import java.util.List;

class DecryptKeyFromDeviceList implements Freeable,IEnvelopedDataDecryptKey{
	private List<GeneralDevice> devices;
	private Certificate cert;
	DecryptKeyFromDeviceList(List<GeneralDevice> devices) {
		this.devices = devices;
	} 
	@Override
	public void free() {
		if(cert != null)
			cert.free();
	}

	@Override
	public byte[] decrypt(int type, byte[] data ,int algo ,Object additionalData, byte[] encryptedData)
			throws PkiException {
		// There is no catch inside the loop, so an exception from one device stops the loop and
		// propagates to the caller.
		for(Iterator<GeneralDevice> iterator = devices.iterator();iterator.hasNext();){
			GeneralDevice gd = iterator.next();
			IEnvelopedDataDecryptKey decryptKey = gd.getEnvelopedDataDecryptKeyObject();
			try{
				byte[] cipher = decryptKey.decrypt(type, data ,algo ,additionalData, encryptedData);
				if(cipher != null){
					// The certificate must be fetched here, before the finally block frees the key
					// object that holds it.
					cert = decryptKey.getDecryptCertificate();
					return cipher;
				}
			}finally{
				if(decryptKey instanceof Freeable){
					Freeable freeable = (Freeable)decryptKey;
					freeable.free();
				}
			}	
		}
		return null;
	}

	@Override
	public Certificate getDecryptCertificate() throws PkiException {
		if(cert == null)
			return null;
		else
			return cert.dup();
	}

}
