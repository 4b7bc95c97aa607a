/*
 * Lists the devices reported by DeviceManager that support IPersistentData, wrapping each one's id
 * in a DeviceImpl; other devices are left out.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.IPersistentData;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.interfaces.DeviceInterface;
import net.belrerix.pki.crypto.android.interfaces.DeviceSetInterface;

public class DeviceSetImpl implements DeviceSetInterface {

	@Override
	public List<DeviceInterface> getDeviceList() throws PkiException {
		List<GeneralDevice> devices = DeviceManager.getInstance().getAllGeneralDevices() ;
		List<DeviceInterface> resultDevices = new ArrayList<DeviceInterface>() ;
		for (GeneralDevice generalDevice : devices) {
			if(generalDevice instanceof IPersistentData)//if it's not a IPersistentData,can't write data to it
			{
				// The wrapper holds only the id and resolves the device again on each call, so a
				// device removed later surfaces as DeviceNotFoundException.
				DeviceInterface device = DeviceImpl.createDeviceFromId(generalDevice.getId()) ;
				resultDevices.add(device) ;
			}
		}
		return resultDevices;
	}

}
