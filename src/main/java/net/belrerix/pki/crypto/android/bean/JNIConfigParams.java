/*
 * Holds one device entry's type code, name, library name, library signature and a JSON parameter
 * string, set and read through plain accessors with no checks; SupportiveDeviceConfigItem carries
 * one of these as its JNI parameters.
 */
package net.belrerix.pki.crypto.android.bean;

public class JNIConfigParams {

		private int type;
		private String name;
		private String libName;
		private String libSignature;

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getLibName() {
			return libName;
		}

		public String getLibSignature() {
			return libSignature;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setName(String name) {
			this.name = name;
		}


		public void setLibName(String libName) {
			this.libName = libName;
		}

		public void setLibSignature(String libSignature) {
			this.libSignature = libSignature;
		}

	/**
	 * Kept as an unparsed string; nothing here checks that it is valid JSON.
	 */
	private String jsonParams;
		public String getJsonParams() {
			return jsonParams;
		}

		public void setJsonParams(String jsonParams) {
			this.jsonParams = jsonParams;
		}
	}
