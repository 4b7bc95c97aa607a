/*
 * Gives static access to a process-wide PKI configuration that lives in native code: the whole
 * configuration text, the certificate selection policy, the certificate filter condition, password
 * caching, signer-certificate inclusion, and per-certificate-type signature and public-key
 * encryption algorithms. Each String accessor converts between a Java String and UTF-8 bytes, then
 * calls a private native overload of the same name that takes or returns byte[]. The int options
 * and reset() go straight to native methods. Each non-native public method logs its entry and exit
 * at debug level.
 */
package net.belrerix.pki;

import java.io.UnsupportedEncodingException;

/**
 * 全局配置类 <br>
 *
 */
public final class Configure {

	static {
		// Runs once when the class is initialized, so it happens before any static method of this
		// class can run.
		Util.loadJNI();
	}

	/**
	 * The class has only static members, so it cannot be instantiated.
	 */
	private Configure() {
	}

	/**
	 * 获取全局的配置数据 <br>
	 * 
	 * @return 以UTF-8解码的配置内容
	 * @throws PkiException
	 */
	public static String getConfigure() throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter getConfigure()");
		byte[] config = getConfigureByteArray();
		try{
			// Java requires every platform to support UTF-8, so this catch branch is not reached
			// on a conforming runtime. If it were reached, the cause would be logged but left out
			// of the PkiException.
			String string = new String(config,"UTF-8");
			logger.debug("Leave getConfigure() success,return {}",string);
			return string;
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave getConfigure() throw exception",e);
			throw new PkiException("config not utf-8");
		}
	}

	/**
	 * 设置配置 <br>
	 * 
	 * @param config
	 *            要设置的配置内容
	 * @throws PkiException
	 */
	public static void setConfigure(String config) throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter setConfigure(String config),config={}",config);
		byte[] bytes = null;
		try{
			// A null config fails here with NullPointerException rather than PkiException, because
			// unlike the policy and condition setters there is no null check.
			bytes = config.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave setConfigure(String config) throw exception",e);
			throw new PkiException("config not utf-8");
		}
		// Overload resolution picks the private native setConfigure(byte[]) because the argument
		// is byte[], so this is not a recursive call.
		setConfigure(bytes);
		logger.debug("Leave setConfigure(String config) success");
	}

	private static native byte[] getConfigureByteArray();

	private static native void setConfigure(byte[] config);

	/**
	 * 强制恢复缺省设置。
	 * 
	 * @throws PkiException
	 */
	public static native void reset() throws PkiException;

	/**
	 * 设置选择证书时使用的证书策略，可设为null
	 * 
	 * @param policy
	 *            证书策略
	 * @throws PkiException
	 */
	public static void setSelectCertPolicy(String policy) throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter setSelectCertPolicy(String policy),policy={}",policy);
		byte[] bytes = null;
		try{
			// Only a non-null policy is encoded. A null policy reaches the native setter as a null
			// array, which matches the documented "can be null".
			if(policy != null)
				bytes = policy.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave setSelectCertPolicy(String policy) throw exception",e);
			throw new PkiException("policy not utf-8");
		}
		setSelectCertPolicy(bytes);
		logger.debug("Leave setSelectCertPolicy(String policy) success");
	}

	private static native void setSelectCertPolicy(byte[] policy);

	/**
	 * 获取选择证书时使用的证书策略
	 * 
	 * @return 证书策略字符串
	 * @throws PkiException
	 */
	public static String getSelectCertPolicy() throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter getSelectCertPolicy()");
		// Same decode path as getConfigure: the native bytes are read as UTF-8, and a decoding
		// failure is reported as PkiException.
		byte[] policy = getSelectCertPolicyByteArray();
		try{
			String string = new String(policy,"UTF-8");
			logger.debug("Leave getSelectCertPolicy() success,return {}",string);
			return string;
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave getSelectCertPolicy() throw exception",e);
			throw new PkiException("policy not utf-8");
		}
	}

	private static native byte[] getSelectCertPolicyByteArray();

	/**
	 * 设置证书过滤条件，可设为null
	 * 
	 * @param condition
	 *            过滤条件
	 * @throws PkiException
	 */
	public static void setFilterCertCondition(String condition)
			throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter setFilterCertCondition(String condition),condition={}",condition);
		byte[] bytes = null;
		try{
			// Same null handling as setSelectCertPolicy: a null condition is passed on as a null
			// array.
			if(condition != null)
				bytes = condition.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave setFilterCertCondition(String condition) throw exception",e);
			throw new PkiException("condition not utf-8");
		}
		setFilterCertCondition(bytes);
		logger.debug("Leave setFilterCertCondition(String condition) success");
	}

	private static native void setFilterCertCondition(byte[] condition);

	/**
	 * 获取证书过滤条件
	 * 
	 * @return 证书过滤条件
	 * @throws PkiException
	 */
	public static String getFilterCertCondition() throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter getFilterCertCondition()");
		byte[] condition = getFilterCertConditionByteArray();
		try{
			String string = new String(condition,"UTF-8");
			logger.debug("Leave getFilterCertCondition() success,return {}",string);
			return string;
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave getFilterCertCondition() throw exception",e);
			throw new PkiException("condition not utf-8");
		}
	}

	private static native byte[] getFilterCertConditionByteArray();

	/**
	 * 设置加密口令的缓存选项
	 * 
	 * @param enable
	 *            是否缓存
	 *            <li>0 不缓存
	 *            <li>1 缓存
	 * @throws PkiException
	 */
	public static native void setPwdCacheOption(int enable)
			throws PkiException;

	/**
	 * 获取加密口令的缓存选项
	 * 
	 * @return 当前是否缓存
	 *         <li>0 不缓存
	 *         <li>1 缓存
	 * @throws PkiException
	 */
	public static native int getPwdCacheOption() throws PkiException;

	/**
	 * 设置签名时是否附加签名者证书
	 * 
	 * @param enable
	 *            是否附加签名者证书
	 * @throws PkiException
	 */
	public static native void setSignedDataIncludeCertOption(int enable)
			throws PkiException;

	/**
	 * 获取签名时是否附加签名者证书的选项
	 * 
	 * @return 当前是否附加签名者证书
	 * @throws PkiException
	 */
	public static native int getSignedDataIncludeCertOption()
			throws PkiException;

	/**
	 * 设置某类证书使用的签名算法
	 * 
	 * @param certType
	 *            证书类型
	 * @param algo
	 *            签名算法
	 * @throws PkiException
	 */
	public static void setSignAlgorithm(String certType, int algo) throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		// algo is boxed with Integer.valueOf so it can be passed as a logger argument.
		logger.debug("Enter setSignAlgorithm(String type,int algo),type={},algo={}",certType,Integer.valueOf(algo));
		byte[] bytes = null;
		try{
			// certType must be non-null; a null value throws NullPointerException here.
			bytes = certType.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave setSignAlgorithm(String type,int algo) throw exception",e);
			throw new PkiException("type not utf-8");
		}
		// The native call receives the UTF-8 type bytes and the algorithm code unchanged.
		setSignAlgorithm(bytes, algo);
		logger.debug("Leave setSignAlgorithm(String type,int algo) success");
	}

	/**
	 * 设置某类证书使用的公钥加密算法
	 * 
	 * @param certType
	 *            证书类型
	 * @param algo
	 *            公钥加密算法
	 * @throws PkiException
	 */
	public static void setPublicKeyEncryptAlgorithm(String certType, int algo) throws PkiException {
		Logger logger =  LoggerFactory.getLogger(Configure.class);
		logger.debug("Enter setPublicKeyEncryptAlgorithm(String type,int algo),type={},algo={}",certType,Integer.valueOf(algo));
		byte[] bytes = null;
		try{
			// Same encoding rules as setSignAlgorithm: certType must be non-null, and it is sent
			// as UTF-8 bytes.
			bytes = certType.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			logger.debug("Leave setPublicKeyEncryptAlgorithm(String type,int algo) throw exception",e);
			throw new PkiException("type not utf-8");
		}
		setPublicKeyEncryptAlgorithm(bytes, algo);
		logger.debug("Leave setPublicKeyEncryptAlgorithm(String type,int algo) success");
	}

	private static native void setSignAlgorithm(byte[] certType, int algo);

	private static native void setPublicKeyEncryptAlgorithm(byte[] certType,
			int algo);

}
