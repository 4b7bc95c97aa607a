/*
 * Snapshots the attached devices of a type at construction; get returns a duplicate sharing the
 * same token.
 */
package net.belrerix.pki;

import java.util.List;

/**
 * The attached devices of a type.
 */
public final class DeviceSet implements Freeable {
	private final List<Device> devices;

	public DeviceSet(int type, int flag) {
		this.devices = Device.findDevices(type);
	}

	public int count() {
		return devices.size();
	}

	public Device get(int index) {
		return devices.get(index).dup();
	}

	public void free() {
		devices.clear();
	}
}
