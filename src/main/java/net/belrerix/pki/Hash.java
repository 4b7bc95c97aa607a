/*
 * Wraps a native hash context behind a long handle. The public constructor asks the native layer
 * for a new context, and init caches its digest length. Data is fed through update and the digest
 * is read with doFinal. clone duplicates the native state into a second, independent Hash. free
 * releases the handle and zeroes it, and finalize calls free as a fallback. computeHash runs the
 * whole create, update, digest and free sequence in one call.
 */
package net.belrerix.pki;

import net.belrerix.pki.global.IHash;

/**
 * Hash运算包装类
 *
 */
public final class Hash implements Cloneable,Freeable,IHash
{
	/**
	 * MD5算法标识
	 */
	public static final int MD5=0x1000;
	/**
	 * SHA1算法标识
	 */
	public static final int SHA1=0x2000;
	/**
	 * SHA224算法标识
	 */
	public static final int SHA224=0x3000;
	/**
	 * SHA256算法标识
	 */
	public static final int SHA256=0x4000;
	/**
	 * SHA384算法标识
	 */
	public static final int SHA384=0x5000;
	/**
	 * SHA512算法标识
	 */
	public static final int SHA512=0x6000;
	/**
	 * SHA512_224算法标识
	 */
	public static final int SHA512_224=0x8000;
	/**
	 * SHA512_256算法标识
	 */
	public static final int SHA512_256=0x9000;
	/**
	 * SM3算法标识
	 */
	public static final int SM3=0x7000;
	
	/**
	 * The SHA3 identifiers continue the 0x1000 step used by the identifiers above and are passed
	 * to newHash like the others.
	 */
	public static final int SHA3_224=0xA000;
	public static final int SHA3_256=0xB000;
	public static final int SHA3_384=0xC000;
	public static final int SHA3_512=0xD000;
	private final Logger logger = LoggerFactory.getLogger(Hash.class);
	/**
	 * Loads the native library when the class initialises, before any native method below can be
	 * called.
	 */
	static
	{
		Util.loadJNI();
	}
	/**
	 * Owned native context handle; 0 means not created or already released.
	 */
	private long hHash;
	private int algo;
	/**
	 * Digest length in bytes, read once from the native context by init.
	 */
	private int hashLen;
	private native static long newHash(int algo);
	private native static long dupHash(long htDupInput);
	static native void freeHash(long htFreeInput);
	private native static void update(long hHash, byte[] data, int dataPos, int dataLen);
	private native static byte[] digest(long hHash);
	private native static int getHashLen(long hHashGetHashLenInput);
	/**
	 * 构造Hash对象
	 * @param algo 算法标识，Hash实现{@link net.belrerix.pki.global.IHash}接口
	 * @see IHash
	 * @throws PkiException
	 */
	public Hash(int algo)throws PkiException
	{
		logger.debug("Enter Hash(int algo),algo={}",algo);
		this.hHash=newHash(algo);
		// A zero handle is the native layer's failure signal, so no Hash is ever built around it.
		if(this.hHash==0L)
		{
			logger.debug("Leave Hash(int algo),newHash=0");
			throw new JniException("Create Hash Fail");
		}
		init();
		this.algo=algo;
		logger.debug("Leave Hash(int algo),hHash={}",this.hHash);
	}

	/**
	 * Adopts an existing handle without copying it, so this object becomes responsible for freeing
	 * it; clone relies on this.
	 */
	Hash(long hHash,int algo)throws PkiException
	{
		this.hHash=hHash;
		this.algo=algo;
		init();
	}
	private void init()throws PkiException
	{
		hashLen=getHashLen(hHash);
	}
	/* (non-Javadoc)
	 * @see net.belrerix.pki.Freeable#free()
	 */
	public void free()
	{
		logger.debug("Enter free()");
		// Zeroing after the release makes repeated calls harmless, for example an explicit free
		// followed later by finalize.
		if(hHash!=0L)
		{
			logger.debug("hHash={}",hHash);
			freeHash(hHash);
			hHash=0L;
		}
		logger.debug("Leave free()");
	}
	/**
	 * {@inheritDoc}
	 */
	public int getAlgorithm()
	{
		logger.debug("Enter getAlgorithm(),hHash={}",hHash);
		logger.debug("Leave getAlgorithm(),return {}",algo);
		return algo;
	}
	/**
	 * 获取Hash运算结果的长度
	 * @return Hash运算结果的长度，单位为字节
	 */
	public int getHashLength()
	{
		logger.debug("Enter getHashLength(),hHash={}",hHash);
		logger.debug("Leave getHashLength(),return {}",hashLen);
		return hashLen;
	}
	/**
	 * {@inheritDoc}
	 */
	public void update(byte[] data,int dataPos,int dataLen) throws PkiException
	{
		logger.debug("Enter update(byte[]data,int offset,int length),hHash={},offset={},length={}",new Object[]{hHash,dataPos,dataLen});
		update(hHash,data,dataPos,dataLen);
		logger.debug("Leave update(byte[]data,int offset,int length)");
	}
	public void update(byte[]data)throws PkiException
	{
		update(data,0,data.length);
	}
	/**
	 * {@inheritDoc}
	 */
	public byte[] doFinal()throws PkiException
	{
		logger.debug("Enter doFinal(),hHash={}",hHash);
		byte[]result=digest(hHash);
		logger.debug("Leave doFinal()");
		return result;
	}
	/**
	 * {@inheritDoc}
	 */
	public Object clone() throws CloneNotSupportedException
	{
		logger.debug("Enter clone(),hHash={}",hHash);
		// Copies the current intermediate state, so both objects can continue hashing separately
		// from the same prefix.
		long dupHash=dupHash(hHash);
		if(dupHash==0L)
		{
			logger.error("Leave clone(),dupHash fail");
			throw new CloneNotSupportedException("dupHash fail");
		}
		try
		{
			Hash h=new Hash(dupHash,algo);
			logger.debug("Leave clone(),new hHash={}",dupHash);
			return h;
		}catch(Exception e)
		{
			logger.error("Leave clone(),new Hash fail",e);
			// No Hash took ownership of the duplicate, so it is released here to avoid leaking it.
			freeHash(dupHash);
			throw new CloneNotSupportedException("new Hash fail");
		}
	}
	/**
	 * @param algo 算法标识，Hash实现{@link net.belrerix.pki.global.IHash}接口
	 * @param data 待运算数据
	 * @return Hash结果
	 * @throws PkiException
	 * @see IHash
	 */
	public static byte[] computeHash(int algo,byte[]data)throws PkiException
	{
		Hash h = null;
		try
		{
			h=new Hash(algo);
			h.update(data);
			return h.doFinal();
		}finally
		{
			// h stays null if the constructor threw; otherwise the handle is released even when
			// update or doFinal throws.
			if(h != null)
				h.free();
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// Releases the native context if free was never called explicitly.
			synchronized(this)
			{
				free();
			}
		}finally
		{
			super.finalize();
		}
	}
}
