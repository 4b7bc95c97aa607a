/*
 * Serves as the single entry point of the crypto library. It sets up and tears down the shared
 * PKISetting and DeviceManager singletons, and each getter call hands out a fresh implementation
 * object for one capability. A caller runs init with a Context first, and an Activity context is
 * also recorded so later operations can use it. Device refresh is refused on the main thread. The
 * cloud-key interface is loaded by reflection, so its class only has to exist at run time.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.interfaces.BluetoothInterface;
import net.belrerix.pki.crypto.android.interfaces.CertInterface;
import net.belrerix.pki.crypto.android.interfaces.DeviceSetInterface;
import net.belrerix.pki.crypto.android.interfaces.EnvelopedDataDecryptInterface;
import net.belrerix.pki.crypto.android.interfaces.EnvelopedDataEncryptInterface;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoInterface;
import net.belrerix.pki.crypto.android.interfaces.PdfSignInterface;
import net.belrerix.pki.crypto.android.interfaces.QrcodeSignInterface;
import net.belrerix.pki.crypto.android.interfaces.SignatureInterface;
import net.belrerix.pki.crypto.android.interfaces.SignedDataSignInterface;
import net.belrerix.pki.crypto.android.interfaces.SignedDataVerifyInterface;
import net.belrerix.pki.crypto.android.interfaces.SmimeInterface;
import net.belrerix.pki.crypto.android.interfaces.TimeStampInterface;

public class BelrerixCryptoImpl implements BelrerixCryptoInterface {

	/**
	 * Initializes the global settings before anything else. Only an Activity context also goes
	 * through updateActivity, so calling init with an application Context leaves the stored
	 * activity to a later updateActivity call.
	 */
	public void init(Context context) throws PkiException {
		PKISetting.getInstance().init(context);

		if (context instanceof Activity) {
			updateActivity((Activity) context);
		}

	}

	public void updateActivity(Activity activity) {
		PKISetting.getInstance().updateActivity(activity);
	}

	public void addExtraParam(String key, String val) {
		DeviceManager.getInstance().addExtraParam(key, val);
	}

	public void removeExtraParam(String key) {
		DeviceManager.getInstance().removeExtraParamsByKey(key);
	}

	public void createDevice(int deviceType, String param) throws PkiException {
		DeviceManager.getInstance().createDevices(deviceType, param);
	}

	public void end() throws PkiException {
		PKISetting.getInstance().end();
	}

	/**
	 * Synchronized on this instance so two refreshes never overlap. Comparing loopers rejects
	 * calls from the UI thread; a thread without a looper gets null from myLooper and passes the
	 * check.
	 */
	public synchronized void refresh() throws PkiException {
		Looper mainLooper = Looper.getMainLooper();
		Looper myLooper = Looper.myLooper();
		if (mainLooper == myLooper) {
			throw new PkiException("刷新不能在主线程");
		}
		DeviceManager.getInstance().refreshDevices();
	}

	public BluetoothInterface getBluetoothInterface() throws PkiException {
		return new BluetoothImpl();
	}

	public CertInterface getCertInterface() throws PkiException {
		return new CertImpl();
	}

	public EnvelopedDataEncryptInterface getEnvelopedDataEncryptInterface()
			throws PkiException {
		return new EnvelopedDataEncryptImpl();
	}

	public EnvelopedDataDecryptInterface getEnvelopedDataDecryptInterface()
			throws PkiException {
		return new EnvelopedDataDecryptImpl();
	}

	public SignedDataSignInterface getSignedDataSignInterface()
			throws PkiException {
		return new SignedDataSignImpl();
	}

	public SignedDataVerifyInterface getSignedDataVerifyInterface()
			throws PkiException {
		return new SignedDataVerifyImpl();
	}

	public DeviceSetInterface getDeviceSetInterface() throws PkiException {
		return new DeviceSetImpl();
	}

	/**
	 * Holds the lazily built single instance returned by getInstance; it is package-visible rather
	 * than private.
	 */
	static BelrerixCryptoImpl instance;

	private BelrerixCryptoImpl() {
		super();
	}

	public static BelrerixCryptoImpl getInstance() {
		if (instance == null) {
			instance = new BelrerixCryptoImpl();
		}
		return instance;
	}

	@Override
	public SignatureInterface getSignatureInterface() throws PkiException {
		return new SignatureImpl();
	}

	@Override
	public PdfSignInterface getPdfSignInterface() throws PkiException {
		return new PdfSignImpl();
	}

	@Override
	public QrcodeSignInterface getQrcodeSignInterface() throws PkiException {
		return new QrcodeSignImpl();
	}

	@Override
	public TimeStampInterface getTimeStampInterface() throws PkiException {
		return new TimeStampImpl();
	}

	@Override
	public SmimeInterface getSmimeInterface() throws PkiException {
		return new SmimeImpl();
	}

	@Override
	public Object getBelrerixCloudKeyInterface() throws PkiException {

		// Looks the class up by name through this class's loader and creates it with its
		// no-argument constructor. If the class is absent, inaccessible or cannot be instantiated,
		// the stack trace is printed and null is returned, so callers must check for null.
		try {
			Class<?> clazz = getClass().getClassLoader().loadClass(
					"net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1");
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;

	}

}
