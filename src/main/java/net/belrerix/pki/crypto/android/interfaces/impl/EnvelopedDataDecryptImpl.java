/*
 * Wraps an EnvelopedData decryption as an init, update and final sequence, and decrypt runs all
 * three over one buffer. decryptInit releases any earlier session and obtains the password,
 * prompting when none is passed. It keeps only devices that hold key pairs, gives each a
 * KeyxVerifyPwd for that password, and starts the decryption. The session lives in m_decrypt until
 * free clears it, and decryptUpdate and decryptFinal throw until decryptInit has run.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.EnvelopedData;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.core.KeyxVerifyPwd;
import net.belrerix.pki.crypto.android.exceptions.UserCancelException;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.interfaces.EnvelopedDataDecryptInterface;
import net.belrerix.pki.crypto.android.utils.DeviceUtils;
import net.belrerix.pki.crypto.android.utils.PasswordInputUtil;

public class EnvelopedDataDecryptImpl  implements EnvelopedDataDecryptInterface{

	EnvelopedData m_decrypt;
	@Override
	public byte[] decrypt(String pwd,byte[] _data,int _start,int _len) throws PkiException {
		byte[] out = null;
		// Only this one-shot method rejects null or empty input up front; the range of _start and
		// _len is checked in decryptUpdate.
		if(_data == null || _data.length ==0) {
			throw new PkiException("data error");
		}
		this.decryptInit(pwd);
		out = this.decryptUpdate(_data, _start, _len);
		this.decryptFinal();
		return out;
	}
	
	@Override
	public void decryptInit(String pwd ) throws PkiException {
		// Starting again releases the previous session first.
		if(m_decrypt !=null) {
			free();
		}
		
		if(TextUtils.isEmpty(pwd))
		{
			// The prompt uses the current activity when one is set, falling back to the
			// application context.
			Context act = PKISetting.getInstance().getActivity() ;
			if(act==null)
				act = PKISetting.getInstance().getApplicationContext() ;
			PasswordInputUtil input = new PasswordInputUtil(act, null, null) ;
			pwd = input.getPassword() ;
		}		
		
		// A password that is still empty after the prompt is treated as the user cancelling.
		if(TextUtils.isEmpty(pwd))
			throw new UserCancelException("取消输入") ;
		
		
		m_decrypt = new EnvelopedData(false);
		List<GeneralDevice> devices = DeviceManager.getInstance().getAllGeneralDevices();
		//移除不存在keypair的device
		Iterator<GeneralDevice> it = devices.iterator() ;
		while(it.hasNext()) 
		{
			GeneralDevice device  = it.next() ;
			// Devices without key pairs are dropped from the candidate list; the rest receive the
			// password through a KeyxVerifyPwd.
			if(device.getKeyPairNames()==null||device.getKeyPairNames().isEmpty())
			{
				it.remove() ;
			}
			else
			{
				device.setVerifyPwdUIObject(new KeyxVerifyPwd( pwd));
			}
		}
		
		DeviceUtils.prepareDeviceList(devices);
		
		m_decrypt.setDevice(devices);
		m_decrypt.setPwd(pwd);
		m_decrypt.decryptInit();
		
	}

	@Override
	public byte[] decryptUpdate(byte[] content, int start, int length) throws PkiException {
		if(m_decrypt == null ) {
			throw new PkiException("call decryptInit first");
		}
		// Requires start+length to fit within content.
		if(content == null || content.length<start+length) {
			throw new PkiException("data error");
		}
		
		byte[] out = null;
		out =m_decrypt.decryptUpdate(content, start, length);
		return out;
	}

	@Override
	public void decryptFinal() throws PkiException {
		if(m_decrypt == null ) {
			throw new PkiException("call decryptInit first");
		}
		
		m_decrypt.decryptFinal();
	}

	@Override
	public void free() {
		if(m_decrypt!=null) {
			m_decrypt.free();
		}
		// Cleared even when already null, so a later update or final reports that decryptInit must
		// run first.
		m_decrypt = null;
	}

	@Override
	public Certificate  getDecryptCert()  throws PkiException {
		// Returns null before decryptInit or after free, rather than throwing.
		if(m_decrypt == null ) {
			return null;
		}
		return m_decrypt.getDecryptCertificate();
	}
	
}
