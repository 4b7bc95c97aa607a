package net.belrerix.pki;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通用密码设备对象
 *
 */
public abstract class GeneralDevice implements Freeable
{
	/**
	 * 未知的密钥对类型
	 */
	public final static int KEYPAIR_TYPE_UNKNOWN=-1;
	/**
	 * RSA密钥对类型
	 */
	public final static int KEYPAIR_TYPE_RSA=1;
	/**
	 * DSA密钥对类型
	 */
	public final static int KEYPAIR_TYPE_DSA=2;
	/**
	 * DH密钥对类型
	 */
	public final static int KEYPAIR_TYPE_DH=3;
	/**
	 * SM2密钥对类型
	 */
	public final static int KEYPAIR_TYPE_SM2=4;
	/**
	 * P192密钥对类型
	 */
	public final static int KEYPAIR_TYPE_P192=5;
	/**
	 * P224密钥对类型
	 */
	public final static int KEYPAIR_TYPE_P224=6;
	/**
	 * P256密钥对类型
	 */
	public final static int KEYPAIR_TYPE_P256=7;
	/**
	 * P384密钥对类型
	 */
	public final static int KEYPAIR_TYPE_P384=8;
	/**
	 * P521密钥对类型
	 */
	public final static int KEYPAIR_TYPE_P521=9;
	/**
	 * WAPI密钥对类型
	 */
	public final static int KEYPAIR_TYPE_WAPI=10;
	/**
	 * 获取密码设备类型
	 * @return 密码设备类型
	 * @throws PkiException
	 */
	public abstract String getTypeName()throws PkiException;
	/**
	 * 设置密码设备类型
	 * @param name 密码设备类型
	 * @throws PkiException
	 */
	public abstract void setTypeName(String name)throws PkiException;
	/**
	 * 获取密码设备的唯一ID
	 * @return 密码设备的唯一ID
	 * @throws PkiException
	 */
	public abstract String getId()throws PkiException;
	/**
	 * 设置用户密码验证界面对象
	 * @param verifyPwdUI 用户密码验证界面对象
	 * @throws PkiException
	 * @see net.belrerix.pki.global.IVerifyPwd
	 */
	public abstract void setVerifyPwdUIObject(IVerifyPwd verifyPwdUI)throws PkiException;
	/**
	 * 获取密钥对名称列表
	 * @return 密钥对名称列表
	 * @throws PkiException
	 */
	public abstract List<String> getKeyPairNames()throws PkiException;
	/**
	 * 获取证书对应的密钥对名称
	 * @param cert 使用该密钥对产生的数字证书
	 * @return 密钥对名称
	 * @throws PkiException
	 */
	public abstract String getKeyPairName(Certificate cert)throws PkiException;
	/**
	 * 获取密钥对类型
	 * @param keyPairName 密钥对名称
	 * @return 密钥对类型
	 * @throws PkiException
	 */
	public abstract int getKeyPairType(String keyPairName)throws PkiException;
	/**
	 * 获取密钥对的长度
	 * @param keyPairName 密钥对名称
	 * @return 密钥长度，单位为位
	 * @throws PkiException
	 */
	public abstract int getKeyPairBits(String keyPairName)throws PkiException;
	/**
	 * 获取对数据哈希结果值进行签名的对象
	 * @return ISignHash对象 
	 * @see ISignHash
	 * @throws PkiException
	 */
	public abstract ISignHash getSignHashObject()throws PkiException;
	/**
	 * 获取用指定密钥对产生的签名对象
	 * @param cert 使用该密钥对产生的数字证书
	 * @param algo 标准算法标识
	 * @return Signature对象 
	 * @see Signature
	 * @throws PkiException
	 */
	public Signature getSignatureObjectForSign(Certificate cert,int algo)throws PkiException
	{
		// Passing null leaves it to the implementing device to decide what "no algorithm
		// parameters" means.
		return getSignatureObjectForSign(cert,algo,null);
	}
	/**
	 * 获取用指定密钥对产生的签名对象
	 * @param cert 使用该密钥对产生的数字证书
	 * @param algo 标准算法标识
	 * @param param 算法相关参数
	 * @return Signature对象 
	 * @see Signature
	 * @throws PkiException
	 */
	public abstract Signature getSignatureObjectForSign(Certificate cert,int algo,Object param)throws PkiException;
	/**
	 * 获取用指定密钥对产生的私钥解密对象
	 * @param keyPairName 密钥对名称
	 * @return 私钥解密对象
	 * @see IPrivateKeyDecrypt
	 * @throws PkiException
	 */
	public abstract IPrivateKeyDecrypt getPrivateKeyDecryptObject(String keyPairName)throws PkiException;
	/**
	 * 私钥解密数据
	 * @param keyPairName 密钥对名称
	 * @param algo 标准算法标识
	 * @param param 算法相关参数
	 * @param data 待解密数据
	 * @param dataPos 待解密数据起始位置
	 * @param dataLen 待解密数据长度
	 * @return 解密后的数据
	 * @see algo.SESAlg
	 * @see algo.PKCSAlg
	 * @throws PkiException
	 */
	public byte[] privateKeyDecrypt(String keyPairName,int algo,Object param,byte[] data,int dataPos,int dataLen)throws PkiException
	{
		// Starts as null so the finally block still runs cleanly if getPrivateKeyDecryptObject
		// throws; instanceof is false for null, so nothing is freed then.
		IPrivateKeyDecrypt d = null;
		try
		{
			d = getPrivateKeyDecryptObject(keyPairName);
			// The decrypt object is used for this single call only and is released in finally,
			// whether decrypt returns or throws.
			return d.decrypt(algo, param, data, dataPos, dataLen);
		}finally
		{
			// Only decrypt objects that implement Freeable are released here; any others are left
			// as they are.
			if(d instanceof Freeable)
				((Freeable)d).free();
		}
	}
	/**
	 * 私钥解密数据
	 * @param keyPairName 密钥对名称
	 * @param algo 标准算法标识
	 * @param data 待解密数据
	 * @param dataPos 待解密数据起始位置
	 * @param dataLen 待解密数据长度
	 * @return 解密后的数据
	 * @see algo.SESAlg
	 * @see algo.PKCSAlg
	 * @throws PkiException
	 */
	public byte[] privateKeyDecrypt(String keyPairName,int algo, byte[] data,int dataPos,int dataLen)throws PkiException
	{
		// Same as the full overload with a null algorithm parameter.
		return privateKeyDecrypt(keyPairName,algo,null,data,dataPos,dataLen);
	}
	/**
	 * 私钥解密数据
	 * @param keyPairName 密钥对名称
	 * @param algo 标准算法标识
	 * @param data 待解密数据
	 * @return 解密后的数据
	 * @see algo.SESAlg
	 * @see algo.PKCSAlg
	 * @throws PkiException
	 */
	public byte[] privateKeyDecrypt(String keyPairName,int algo,byte[] data)throws PkiException
	{
		// Decrypts the whole array, e.g. a 256-byte array covers positions 0 to 255. A null array
		// throws NullPointerException before the device is touched.
		return privateKeyDecrypt(keyPairName,algo,null,data,0,data.length);
	}
	/**
	 * 私钥解密数据
	 * @param keyPairName 密钥对名称
	 * @param algo 标准算法标识
	 * @param param 算法相关参数
	 * @param data 待解密数据
	 * @return 解密后的数据
	 * @see algo.SESAlg
	 * @see algo.PKCSAlg
	 * @throws PkiException
	 */
	public byte[] privateKeyDecrypt(String keyPairName,int algo,Object param,byte[] data)throws PkiException
	{
		// Whole-array form that keeps the caller's parameter; null data fails at data.length.
		return privateKeyDecrypt(keyPairName,algo,param,data,0,data.length);
	}
	/**
	 * 获取数字信封解密密钥对象
	 * @return 数字信封解密密钥对象
	 * @see IEnvelopedDataDecryptKey
	 * @throws PkiException
	 */
	public abstract IEnvelopedDataDecryptKey getEnvelopedDataDecryptKeyObject()throws PkiException;
	/**
	 * 获取用指定密钥对签名和加密的证书列表
	 * @param keyPairName 密钥对名称
	 * @return 证书列表
	 * @throws PkiException
	 */
	public abstract List<Certificate> getCerts(String keyPairName)throws PkiException;
	/**
	 * 获取所有证书列表
	 * @return 证书列表
	 * @throws PkiException
	 */
	public List<Certificate> getCerts()throws PkiException
	{
		// The result is grouped by key pair, in the order getKeyPairNames returns the names, and
		// keeps each pair's certificate order. With no key pairs it is an empty list, never null.
		ArrayList<Certificate> al = new ArrayList<Certificate>();
		List<String> nl = getKeyPairNames();
		Iterator<String> it = nl.iterator();
		String name;
		while(it.hasNext())
		{
			name = it.next();
			// One query per key pair; an exception from any pair aborts the whole listing. A
			// certificate returned for two pairs appears twice, since nothing removes duplicates.
			List<Certificate> l = getCerts(name);
			Iterator<Certificate> c_it = l.iterator();
			while(c_it.hasNext())
			{
				al.add(c_it.next());
			}
		}
		return al;
	}
	/**
	 * 获取用指定密码类型剩余密码重试次数
	 * @param type 密码类型
	 * @return 密码重试次数
	 * @see net.belrerix.pki.global.PINType
	 * @throws PkiException
	 */
	public abstract int getPwdRetryNumber(int type)throws PkiException;
	/**
	 * 验证用指定密码类型密码
	 * @param type 密码类型
	 * @param pwd 密码
	 * @return 密码是否正确
	 * @see net.belrerix.pki.global.PINType
	 * @throws PkiException
	 */
	public abstract boolean verifyPwd(int type, String pwd)throws PkiException;
	/**
	 * 修改指定密码类型的密码
	 * @param type 密码类型
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 * @return 密码修改是否成功
	 * @see net.belrerix.pki.global.PINType
	 * @throws PkiException
	 */
	public abstract boolean changePwd(int type,String oldPwd,String newPwd)throws PkiException;
	/**
	 * 解锁指定密码类型的密码
	 * @param type 密码类型
	 * @param pwdUnlockPwd 解锁密钥
	 * @param newPwd 新密码
	 * @return 密码解锁是否成功
	 * @see net.belrerix.pki.global.PINType
	 * @throws PkiException
	 */
	public abstract boolean unlockPwd(int type,String pwdUnlockPwd,String newPwd)throws PkiException;
}
