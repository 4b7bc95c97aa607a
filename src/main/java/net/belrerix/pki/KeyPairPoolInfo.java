/*
 * Holds the lookup key of one registered pool and compares it field by field. The device flag is
 * not part of the key, so requests that differ only in that flag share one pool. The stored
 * serial, label and password are compared with equals.
 */
package net.belrerix.pki;

final class KeyPairPoolInfo
{
	private int deviceType;
	private String deviceSn;
	private int keypairType;
	private String keypairLabel;
	private String pwd;
	private KeyPairPool pool;

	KeyPairPoolInfo(int deviceType,String deviceSn,int keypairType,String keypairLabel,String pwd,KeyPairPool pool)
	{
		this.deviceType = deviceType;
		this.deviceSn = deviceSn;
		this.keypairType = keypairType;
		this.keypairLabel = keypairLabel;
		this.pool = pool;
		this.pwd = pwd;
	}

	boolean match(int deviceType,String deviceSn,int keypairType,String keypairLabel,String pwd)
	{
		return this.deviceType == deviceType && this.deviceSn.equals(deviceSn) && this.keypairType == keypairType && this.keypairLabel.equals(keypairLabel) && this.pwd.equals(pwd);
	}

	KeyPairPool getPool()
	{
		return pool;
	}
}
