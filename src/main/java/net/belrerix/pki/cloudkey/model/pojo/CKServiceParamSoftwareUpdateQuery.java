/*
 * Holds the request for a software update query: the app name, platform code, platform version and
 * current version, sent to a fixed resource path. Every field may stay null, because nothing here
 * requires them.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamSoftwareUpdateQuery extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_SOFTWARE_UPDATE_QUERY = "cloudkeyserver/softwareupdate/query";
	
	private String appName;
	/**
	 * A boxed Integer, so it can be left null. No platform codes are defined in this class.
	 */
	private Integer platform;
	private String platformVersion;
	private String version;
	
	public String getAppName() {
		return appName;
	}
	
	public Integer getPlatform() {
		return platform;
	}
	
	public String getPlatformVersion() {
		return platformVersion;
	}
	
	@Override
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_SOFTWARE_UPDATE_QUERY;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public void setPlatform(Integer platform) {
		this.platform = platform;
	}
	
	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
