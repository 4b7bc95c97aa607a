/*
 * Holds one password-verified Device connection for a pool slot and creates it on demand.
 * getDevice replaces the connection when there is none yet, when liveTime is 0, or when getTime
 * plus liveTime is earlier than now; a negative liveTime keeps a connection indefinitely.
 */
package net.belrerix.pki;

final class DeviceProxy {

	private int type;
	private String sn;
	private int flag;
	private String pwd;
	private DevicePool pool;
	private long liveTime;

	private Device device;

	DeviceProxy(int type, String sn, int flag, String pwd, long liveTime,
	        DevicePool pool) {
		this.type = type;
		this.sn = sn;
		this.flag = flag;
		this.pool = pool;
		this.pwd = pwd;
		this.liveTime = liveTime;
		this.device = null;
	}

	Device getDevice() throws PkiException {
		if (this.mustReNewDevice()) {
			// The new connection is made before the old one is freed, so if connecting throws, the
			// current device is left unchanged.
			Device temp = newDevice();
			free();
			this.device = temp;
		}
		return this.device;
	}

	private boolean mustReNewDevice() {
		if (this.device == null)
			return true;
		if (liveTime == 0)
			return true;
		if (liveTime < 0)
			return false;
		long now = System.currentTimeMillis();
		// For example, with getTime 1,000,000 and liveTime 1,200,000, the device is renewed once
		// the clock passes 2,200,000.
		long expire = device.getTime() + liveTime;
		return expire < now;
	}

	private Device newDevice() throws PkiException {
		Device device = Device.findDevice(type, sn, flag);
		if(device == null)
			throw new PkiException("no such device");
		// On a failed password check the new device is force-freed before throwing, so the failed
		// connection is not left open.
		if(!device.verifyPwd(1, pwd)) {
			device.forceFree();
			throw new PkiException("bad pwd");
		}
		// Refreshes the time that mustReNewDevice adds liveTime to.
		device.updateTime();
		device.setPool(pool, this);
		return device;
	}

	void free() {
		if (this.device != null) {
			this.device.forceFree();
		}
		// Clearing the field makes the next getDevice open a new connection.
		this.device = null;
	}
}
