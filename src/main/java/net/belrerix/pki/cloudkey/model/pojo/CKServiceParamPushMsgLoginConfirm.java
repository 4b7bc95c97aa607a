/*
 * Holds the reply to a push login message: the device token, the push apply id, a result code, an
 * optional reason and a user token, sent to a fixed resource path. Every field is package-private
 * and a boxed type or String, so null means it was not set.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPushMsgLoginConfirm extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_LOGIN_CONFIRM = "cloudkeyserver/push/app/login/confirm/1CKV12";
	
	String deviceToken;
	String pushApplyId;
	String reason;
	/**
	 * A boxed Integer that is null until setResult runs. This class does not define which result
	 * codes are allowed.
	 */
	Integer result;
	String userToken;
	
	public String getDeviceToken() {
		return deviceToken;
	}
	
	public String getPushApplyId() {
		return pushApplyId;
	}
	public String getReason() {
		return reason;
	}
	@Override
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_LOGIN_CONFIRM;
	}
	
	public Integer getResult() {
		return result;
	}
	
	public String getUserToken() {
		return userToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public void setPushApplyId(String pushApplyId) {
		this.pushApplyId = pushApplyId;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setResult(Integer result) {
		this.result = result;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
}
