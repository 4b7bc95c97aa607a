/*
 * Wraps one pooled key-pair slot, loading the key pair lazily from the device and renewing it once
 * its live time has passed. getKeyPair is the entry point. free releases the key pair but leaves
 * the proxy able to reload it later.
 */
package net.belrerix.pki;

final class KeyPairProxy
{
	private KeyPair keypair;
	private long liveTime;
	private String pwd;
	private KeyPairPool pool;
	private String keypairLabel;
	private int deviceType;
	private String deviceSn;
	private int deviceFlag;
	private int keypairType;

	KeyPairProxy(int deviceType,String deviceSn,int deviceFlag,int keypairType,String keypairLabel,String pwd,long liveTime,KeyPairPool pool)
	{
		this.deviceType = deviceType;
		this.deviceSn = deviceSn;
		this.deviceFlag = deviceFlag;
		this.keypairType = keypairType;
		this.keypairLabel = keypairLabel;
		this.pool = pool;
		this.pwd = pwd;
		this.liveTime = liveTime;
		this.keypair = null;
	}

	KeyPair getKeyPair() throws PkiException
	{
		// The replacement is found before the old key pair is freed, so a failed lookup leaves the
		// current one in place.
		if(mustReNewKeyPair())
		{
			KeyPair newKeyPair = newKeyPair();
			free();
			keypair = newKeyPair;
		}
		return this.keypair;
	}

	private boolean mustReNewKeyPair()
	{
		if(this.keypair == null) return true;

		// zero live time renews every time, negative live time never expires
		if(this.liveTime == 0) return true;

		if(this.liveTime < 0) return false;

		long checkTime = System.currentTimeMillis();

		// Example: a key pair loaded at time 1000 with a live time of 1200000 is renewed once the
		// clock passes 1201000.
		long liveTime = keypair.getTime() + this.liveTime;

		return liveTime < checkTime;
	}

	private KeyPair newKeyPair() throws PkiException
	{
		KeyPair newKeyPair = KeyPair.findKeyPair(deviceType,deviceSn,deviceFlag,pwd,keypairType,keypairLabel);
		if(newKeyPair == null) throw new PkiException("no such keypair or bad pwd");

		newKeyPair.updateTime();
		// Links the new key pair to this pool and this proxy.
		newKeyPair.setPool(pool,this);

		return newKeyPair;
	}

	void free()
	{
		if(keypair != null)
		{
			keypair.forceFree();
		}
		keypair = null;
	}

}
