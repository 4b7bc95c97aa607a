package net.belrerix.pki;

import java.util.List;

/**
 * Finds the devices of one kind.
 */
public abstract class GeneralDeviceFactory {
	public abstract List<GeneralDevice> getAllDevices() throws PkiException;
}
