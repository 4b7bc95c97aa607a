/*
 * Groups the configuration of one supported device: a type string, a class name, a general
 * parameter string, and parameter objects for Bluetooth, OTG, SIM, JNI, init and device creation.
 * Each reference is set on its own and nothing here links the type string to which parameter
 * object is filled, so any of them may be null. Getters return the same object the setter
 * received.
 */
package net.belrerix.pki.crypto.android.bean;

public class SupportiveDeviceConfigItem {
		public BluetoothConfigParams getBluetoothParams() {
			return bluetoothParams;
		}

		public void setBluetoothParams(BluetoothConfigParams bluetoothParams) {
			this.bluetoothParams = bluetoothParams;
		}

		public JNIConfigParams getJniParams() {
			return jniParams;
		}

		public void setJniParams(JNIConfigParams jniParams) {
			this.jniParams = jniParams;
		}

		public OTGConfigParams getOtgParams() {
			return otgParams;
		}

		public void setOtgParams(OTGConfigParams otgParams) {
			this.otgParams = otgParams;
		}

		public SIMConfigParams getSimParams() {
			return simParams;
		}

		public void setSimParams(SIMConfigParams simParams) {
			this.simParams = simParams;
		}

		public InitConfigParams getInitParam() {
			return initParam;
		}

		public void setInitParam(InitConfigParams initParam) {
			this.initParam = initParam;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getGeneralParams() {
			return generalParams;
		}

		public void setGeneralParams(String generalParams) {
			this.generalParams = generalParams;
		}
		public CreateDeviceParams getCreateDeviceParam() {
			return createDeviceParam;
		}

		public void setCreateDeviceParam(CreateDeviceParams createDeviceParam) {
			this.createDeviceParam = createDeviceParam;
		}
		/**
		 * Every reference field stays null until its setter runs; callers must check for null
		 * before use.
		 */
		private BluetoothConfigParams bluetoothParams;
		private OTGConfigParams otgParams;
		private SIMConfigParams simParams;
		private InitConfigParams initParam;
		private String className;
		private String type;
		private String generalParams;
	    private JNIConfigParams jniParams;
	    private CreateDeviceParams createDeviceParam;
		/**
		 * This is the only field with an explicit initializer; it reads false until
		 * setUsingExtraParams(true) is called.
		 */
		private boolean usingExtraParams = false;

		public boolean isUsingExtraParams() {
			return usingExtraParams;
		}

		public void setUsingExtraParams(boolean usingExtraParams) {
			this.usingExtraParams = usingExtraParams;
		}
	}
