/*
 * Wraps a native public-key handle and keeps some of its data in Java fields. The constructor
 * reads the bit size, the algorithm and an exported encoding from the handle once, then decodes
 * that encoding according to the algorithm group. Getters return these cached values. Encoding,
 * encryption, equality, isSM2 and the SM2 Z computation call native code with the live handle.
 * Static factories build keys from BigInteger parts through a native encoder and an import on a
 * pseudo device. The handle belongs to this object until free, and finalize calls free if the
 * caller never does.
 */
package net.belrerix.pki;

import java.math.BigInteger;

/**
 * 公钥
 * 存储公钥及多种公钥运算
 * RSA1024、RSA2048公钥，ECC公钥
 */
public final class PublicKey implements Cloneable,Freeable
{
	private final Logger logger = LoggerFactory.getLogger(PublicKey.class);

	/**
	 * Native handle owned by this object; zero means it has been released. It is package-visible,
	 * not private.
	 */
	long hPublicKey;
	private int bits;
	private int algo;
	private byte[] encode;
	
	/**
	 * Set to -1 by the constructor and replaced by the result of decodeECCPublicKey only for the
	 * ECC algorithm group.
	 */
	private int curve;
	/**
	 * No Java statement assigns these four fields, so the getters return null for them unless the
	 * native instance decoders called by the constructor set them.
	 */
	private byte[] modulus;
	private byte[] publicExponent;
	private byte[] x;
	private byte[] y;
	
	native static void freePublicKey(long hPublicKey);
	private native static byte[] export(long hPublicKey);
	private native static byte[] encode(long hPublicKey);
	private native static int getPublicKeyBits(long hPublicKey);
	private native static int getPublicKeyAlgo(long hPublicKey);
	private native static boolean equals(long hPublicKey1,long hPublicKey2);
	private native static long dupPublicKey(long hPublicKey);
	private native static byte[] encrypt(long hPublicKey,int algo,byte[] clear,int offset,int length);
	private native static byte[] rsaOaepEncrypt(long hPublicKey,RSAOAEPParam oaepParam,byte[] clear,int offset,int length);
	
	native static byte[] ComputeSM2Z(long hPublicKey,int hashAlgo,byte[] id);
	
	private native static int getECCPublicKeyCurve(long hPublicKey);
	
	private native static byte[] encodeECCPublicKey(int curveName,byte[] x,byte[] y);
	private native int decodeECCPublicKey(byte[] encode);
	
	
	private native static byte[] encodeRSAPublicKey(byte[] modulus,byte[] publicExponent);
	private native void decodeRSAPublicKey(byte[] encode);
	
	/**
	 * 载入库文件
	 */
	static
	{
		Util.loadJNI();
	}
	
	/**
	 * 构造函数
	 * @param hPublicKey
	 * @throws PkiException
	 */
	PublicKey(long hPublicKey) throws PkiException
	{
		this.hPublicKey=hPublicKey;
		this.bits=getPublicKeyBits(this.hPublicKey);
		this.algo=getPublicKeyAlgo(this.hPublicKey);
		// The encoding is captured once here. export() hands out copies of it, while encode() asks
		// the native side again on each call.
		this.encode=export(this.hPublicKey);

		// Codes 1, 17 and 33 select the RSA decode and 4, 20 and 36 the ECC decode; any other
		// algorithm decodes nothing and leaves curve at -1.
		curve=-1;
		
		// RSA类算法
		if(this.algo==1 ||
				this.algo==17 ||
				this.algo==33)
		{	
			decodeRSAPublicKey(this.encode);
		}
		// ECC类算法
		else if(this.algo==4 ||
				this.algo==20 ||
				this.algo==36)
		{
			curve=decodeECCPublicKey(this.encode);
		}
	}
	
	/**
	 * 释放
	 */
	public void free()
	{
		logger.debug("Enter free()");
		
		if(hPublicKey!=0)
		{
			logger.debug("hPublicKey={}",new Long(hPublicKey));
			freePublicKey(hPublicKey);
			// Zeroing the handle makes later calls to free, including the one from finalize, do
			// nothing instead of releasing the handle twice.
			hPublicKey=0;
		}
		
		logger.debug("Leave free()");
	}
	
	/**
	 * 导出公钥
	 * @return
	 */
	public byte[] export()
	{
		logger.debug("Enter export(),hPublicKey={}",new Long(hPublicKey));
		
		// Returns a copy, so a caller that changes the returned array does not alter the cached
		// encoding.
		byte[] buf=new byte[encode.length];
		System.arraycopy(encode,0,buf,0,encode.length);
		
		logger.debug("Leave export()");
		
		return buf;
	}
	
	/**
	 * 编码
	 * @return
	 */
	public byte[] encode()
	{
		logger.debug("Enter encode(),hPublicKey={}",new Long(hPublicKey));
		
		byte[] buf=encode(hPublicKey);
		
		logger.debug("Leave encode()");
		
		return buf;
	}
	
	/**
	 * 获取位数
	 * @return 返回公钥位数
	 */
	public int getBits()
	{
		logger.debug("Enter getBits(),hPublicKey={}",new Long(hPublicKey));
		
		logger.debug("Leave getBits(),return {}",new Integer(bits));
		
		return bits;
	}
	
	/**
	 * 获取算法
	 * @return 返回公钥算法
	 */
	public int getAlgorithm()
	{
		logger.debug("Enter getAlgorithm(),hPublicKey={}",new Long(hPublicKey));
		
		logger.debug("Leave getAlgorithm(),return {}",new Integer(algo));
		
		return algo;
	}
	
	public int getECCCurve()
	{
		logger.debug("Enter getECCCurve(),hPublicKey={}",new Long(hPublicKey));
		
		logger.debug("Leave getECCCurve(),return {}",new Integer(curve));
		return curve;
	}
	
	public boolean isSM2()
	{
		// Reads the curve from the live handle rather than the cached curve field. Only algorithm
		// code 4 with curve 7 counts, so the ECC codes 20 and 36 give false here.
		if(this.algo==4 &&
				getECCPublicKeyCurve(hPublicKey)==7)
			return true;
		else
			return false;
	}
	
	/**
	 * 复制公钥
	 * @return 返回新的公钥对象
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException
	{
		logger.debug("Enter clone(),hPublicKey={}",new Long(hPublicKey));
		
		// The duplicate is a separate handle owned by the returned object, so each clone must be
		// freed on its own.
		long dup=dupPublicKey(hPublicKey);
		if(dup==0)
		{
			logger.debug("Leave clone(),dupPublicKey Fail");
			throw new CloneNotSupportedException("dupPublicKey fail");
		}
		
		try
		{
			PublicKey key=new PublicKey(dup);
			logger.debug("Leave clone(),new hPublicKey={}",new Long(dup));
			return key;
		}
		catch(Exception e)
		{
			logger.error("clone() catch exception",e);
			// Frees the duplicate when the constructor throws, so the new handle is not leaked.
			freePublicKey(dup);
			throw new CloneNotSupportedException("new PublicKey fail");
		}
	}
	
	/**
	 * 判断与另外一个公钥是否相等
	 * @param other
	 * @return
	 */
	public boolean equals(PublicKey other)
	{
		// This overloads Object.equals rather than overriding it, so it runs only when the
		// argument's static type is PublicKey. The comparison itself is done natively on the two
		// handles.
		if(other==null)
			return false;
		
		return equals(this.hPublicKey,other.hPublicKey);
	}
	
	/**
	 * 加密数据
	 * @param algo 加密算法，RSA算法，ECC算法
	 * @param clear 明文数据
	 * @return 返回加密后的密文
	 * @throws PkiException
	 */
	public byte[] encrypt(int algo,byte[] clear) throws PkiException
	{
		// clear.length is read here, so a null array throws NullPointerException before any native
		// call.
		return encrypt(algo,clear,0,clear.length);
	}
	
	/**
	 * 加密数据
	 * @param algo 加密算法，RSA算法，ECC算法
	 * @param clear 明文数据
	 * @param offset 明文在clear中的偏移
	 * @param length 明文长度
	 * @return 返回加密后的密文
	 * @throws PkiException
	 */
	public byte[] encrypt(int algo,byte[] clear,int offset,int length) throws PkiException
	{
		logger.debug("Enter encrypt(int algo, byte[] clear,int offset,int length),hPublicKey={},algo={},offset={},length={}",new Long(hPublicKey),new Object[]{new Integer(algo),new Integer(offset),new Integer(length)});
		
		byte[] encrypted=encrypt(hPublicKey,algo,clear,offset,length);

		logger.debug("Leave encrypt(int algo, byte[] clear,int offset,int length)");
		
		return encrypted;
	}
	
	/**
	 * RSA_OAEP加密数据
	 * @param oaepParam RSA_OAEP加密参数
	 * @param clear 明文数据
	 * @return 返回加密后的密文
	 * @throws PkiException
	 */
	public byte[] rsaOaepEncrypt(RSAOAEPParam oaepParam,byte[] clear) throws PkiException
	{
		return rsaOaepEncrypt(oaepParam,clear,0,clear.length);
	}
	
	/**
	 * RSA_OAEP加密数据
	 * @param oaepParam RSA_OAEP加密参数
	 * @param clear 明文数据
	 * @param offset 明文在clear中的偏移
	 * @param length 明文长度
	 * @return 返回加密后的密文
	 * @throws PkiException
	 */
	public byte[] rsaOaepEncrypt(RSAOAEPParam oaepParam,byte[] clear,int offset,int length) throws PkiException
	{
		logger.debug("Enter rsaOaepEncrypt(RSAOAEPParam oaepParam, byte[] clear,int offset,int length),hPublicKey={},algo={},offset={},length={}",new Long(hPublicKey),new Object[]{new Integer(offset),new Integer(length)});
		
		// A null parameter object is rejected in Java before the native call.
		if(oaepParam==null)
		{
			logger.debug("Leave rsaOaepEncrypt(RSAOAEPParam oaepParam, byte[] clear,int offset,int length),oaepParam is null");
			throw new PkiException("oaepParam is null");
		}
		
		byte[] encrypted=rsaOaepEncrypt(hPublicKey,oaepParam,clear,offset,length);
		
		logger.debug("Leave rsaOaepEncrypt(RSAOAEPParam oaepParam, byte[] clear,int offset,int length)");
		
		return encrypted;
	}
	
	/**
	 * 计算SM2的Z值
	 * @param hashAlgo Hash算法
	 * @param id 用户ID
	 * @return 返回Z值
	 * @throws PkiException
	 */
	public byte[] ComputeSM2Z(int hashAlgo,byte[] id) throws PkiException
	{
		logger.debug("Enter ComputeSM2Z(int hashAlgo,byte[] id),hPublicKey={},hashAlgo={}",new Long(hPublicKey),new Integer(hashAlgo));
		
		byte[] z=ComputeSM2Z(hPublicKey,hashAlgo,id);
		
		logger.debug("Leave ComputeSM2Z(int hashAlgo,byte[] id)");
		
		return z;
	}
	
	/**
	 * 使用默认用户ID计算SM2的Z值
	 * @param hashAlgo Hash算法
	 * @return 返回Z值
	 * @throws PkiException
	 */
	public byte[] ComputeSM2Z(int hashAlgo) throws PkiException
	{
		// Fixed 16-byte ID used when the caller supplies none.
		byte[] defaultID=new byte[] {0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,
				0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38};
		return ComputeSM2Z(hashAlgo,defaultID);
	}
	
	/**
	 * 释放对象
	 * 防止用户没有释放对象
	 */
	protected void finalize() throws Throwable
	{
		try
		{
			synchronized (this)
			{
				// Releases the handle under the object's monitor, as a fallback when the caller
				// never freed the key.
				free();
			}
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * 生成RSA公钥
	 * @param modulus 公钥模量
	 * @param publicExponent 公钥指数
	 * @return 返回生成公钥，失败返回null
	 */
	public static PublicKey getRSAPublicKey(BigInteger modulus,BigInteger publicExponent)
	{
		
		byte[] encode=null;
		// A null argument or any failure of the encoder is caught and turned into a null result.
		// toByteArray gives two's-complement bytes, so a 1024-bit modulus with its top bit set
		// becomes 129 bytes with a leading zero byte.
		try {
			encode=encodeRSAPublicKey(modulus.toByteArray(),publicExponent.toByteArray());
		} catch (Exception e) {
			return null;
		}
		
		// The pseudo device serves only for the import. It is freed in finally whether
		// importPublicKey returns or throws.
		Device dev=Device.getPseudoDevice();
		if(dev==null)
			return null;
		try
		{
			return dev.importPublicKey(encode);
		}
		finally
		{
			dev.free();
		}
	}
	
	/**
	 * 生成ECC公钥
	 * @param curve 椭圆曲线名字
	 * @param x 公钥X系数
	 * @param y 公钥Y系数
	 * @return 返回生成公钥，失败返回null
	 */
	public static PublicKey getECCPublicKey(int curve,BigInteger x,BigInteger y)
	{
		
		byte[] encode=null;
		try {
			encode=encodeECCPublicKey(curve,x.toByteArray(),y.toByteArray());
		} catch (Exception e) {
			return null;
		}
		
		Device dev=Device.getPseudoDevice();
		if(dev==null)
			return null;
		
		try
		{
			return dev.importPublicKey(encode);
		}
		finally
		{
			dev.free();
		}
	}
	
	/**
	 * 生成SM2公钥
	 * @param x 公钥X系数
	 * @param y 公钥Y系数
	 * @return 返回生成公钥，失败返回null
	 */
	public static PublicKey getSM2PublicKey(BigInteger x,BigInteger y)
	{
		// Curve 7 is the same value that isSM2 checks for.
		return getECCPublicKey(7,x,y);
	}
	
	/**
	 * 获取RSA公钥模量
	 * @return 返回公钥模量
	 */
	public BigInteger getModulus()
	{
		if(modulus==null)
			return null;
		// Signum 1 reads the bytes as unsigned: a stored byte 0xFF gives 255, where new
		// BigInteger(bytes) would give -1.
		return new BigInteger(1,modulus);
	}
	
	/**
	 * 获取RSA公钥指数
	 * @return 返回公钥指数
	 */
	public BigInteger getPublicExponent()
	{
		if(publicExponent==null)
			return null;
		return new BigInteger(1,publicExponent);
	}
	
	/**
	 * 获取ECC公钥X系数
	 * @return 返回X系数
	 */
	public BigInteger getX()
	{
		if(x==null)
			return null;
		return new BigInteger(1,x);
	}
	
	/**
	 * 获取ECC公钥Y系数
	 * @return 返回Y系数
	 */
	public BigInteger getY()
	{
		if(y==null)
			return null;
		return new BigInteger(1,y);
	}
}
