/*
 * Supplies a fixed password, given at construction, for device password checks. verifyPwd returns
 * 1 when the device accepts it for the role and 0 otherwise; getPwd returns it.
 */
package net.belrerix.pki.crypto.android.core;

import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.IVerifyPwd;
import net.belrerix.pki.PkiException;

/**
 * 使用构造时传入的密码验证设备口令
 */
public class KeyxVerifyPwd implements IVerifyPwd
{
	private String password = null; //密码
	
	public KeyxVerifyPwd(String password)
	{
		this.password = password;
	}
	
	public int verifyPwd(GeneralDevice device, int role, String prompt)
			throws PkiException {
		try{
			String newPassword =  password;
			// A null or empty password returns 0 without calling the device; exceptions from the
			// device also yield 0.
			if(newPassword == null || newPassword.length() == 0)
			{
				return 0;
			}else if(!device.verifyPwd(role, newPassword))
			{
				return 0;
			}
			password = newPassword;
			return 1;
		}catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public String getPwd() throws PkiException {
		return password;
	}
}
