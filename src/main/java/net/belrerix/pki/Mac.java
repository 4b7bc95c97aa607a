package net.belrerix.pki;

/**
 * This class implements the functionality of Message Authentication Code abstraction in standard way, user could create
 * an object of this class to do MACing the to-be-sent stream or MAC-ed stream verifying.
 */
public final class Mac implements Freeable
{
	/**
	 * Native MAC handle. 0 means not created or already freed.
	 */
	private long hMac;
	private int algo;
	private int macLength;
	private final Logger logger = LoggerFactory.getLogger(Mac.class);
	
	static
	{
		Util.loadJNI();
	}

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_MD5 = 0x00020000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA1 = 0x00040000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA224 = 0x00060000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA256 = 0x00080000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA384 = 0x000A0000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA512 = 0x000C0000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA512_224 = 0x00140000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA512_256 = 0x00180000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SM3 = 0x00100000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA3_224 = 0x00240000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA3_256 = 0x00280000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA3_384 = 0x002A0000;

    /**
     * MAC algorithm constants
     */
	public static final int HMAC_SHA3_512 = 0x002C0000;
	
	/** 
	 * Create Mac object for specified key and algorithm
	 * 
	 * @param algo - MAC algorithm
	 * @param key - MAC key
	 * @throws PkiException
	 */
	public Mac(int algo,byte[] key) throws PkiException
	{
		logger.debug("Enter Mac(int algo,byte[] key),algo={}", algo);
		this.hMac = newMac(algo,key);
		// newMac returns 0 on failure, such as an unsupported algorithm or an unusable key.
		if(this.hMac == 0)
		{
		    logger.debug("Leave Mac(int algo,byte[] key),newMac=0");
			throw new JniException("Create Mac Fail");
		}
		this.algo = algo;
		// The length is cached, so getMacLength keeps returning it even after free.
		this.macLength = getMacLen(this.hMac);
		logger.debug("Leave Mac(int algo,byte[] key),hMac={}", hMac);
	}

	/**
	 * Adopts an existing handle. free and finalize release it, so the caller must not release it
	 * as well.
	 */
	Mac(long hMac,int algo)
	{
		this.hMac = hMac;
		this.algo = algo;
		this.macLength = getMacLen(this.hMac);
	}

	public void free()
	{
		logger.debug("Enter free()");
		
		// Zeroing hMac makes a second free a no-op. getAlgorithm returns -1 after free.
		if(hMac != 0)
		{
			logger.debug("hMac={}", hMac);
			freeMac(hMac);
			hMac = 0;
			algo = -1;
		}
		logger.debug("Leave free()");
	}

    /**
     * Returns the algorithm of the MAC
     */
	public int getAlgorithm()
	{	
		logger.debug("Enter getAlgorithm(),hMac={}", hMac);
		logger.debug("Leave getAlgorithm(),return {}", algo);
		return algo;
	}

    /**
     * Returns the length of the MAC in bytes.
     */
	public int getMacLength()
	{
		logger.debug("Enter getMacLength(),hMac={}", hMac);
		logger.debug("Leave getMacLength(),return {}", macLength);
		return macLength;
	}

    /**
     * Update a part of current MAC to be calculated, block by block
     * @param data
     * 			  The input byte array contains part or all of to-be-sent stream
     * @param offset
     * 			  Offset in data for doing MAC with the first byte
     * @param length
     * 			  The number of bytes in data for doing MAC
     */
	public void update(byte[] data,int offset,int length) throws PkiException
	{
		logger.debug("Enter update(byte[]data,int offset,int length),hMac={},offset={},length={}", new Object[]{hMac,offset,length});
		// May be called any number of times before doFinal to feed the data in pieces.
		update(hMac,data,offset,length);		
		logger.debug("Level update(byte[]data,int offset,int length)");
	}

    /**
     * Update a part of current MAC to be calculated, block by block
     * @param data
     * 			  The input byte array contains all to-be-sent stream
     */
	public void update(byte[] data) throws PkiException
	{
		// A null array throws NullPointerException here.
		update(data,0,data.length);
	}

	/**
	 * Return the MAC. A byte array containing the bytes of the MAC. The size of the MAC may be obtained by using
	 * the getMacLength() method
	 */
	public byte[] doFinal() throws PkiException
	{
		logger.debug("Enter doFinal(),hMac={}", hMac);
		byte[] mac = mac(hMac);
		logger.debug("Leave doFinal()");
		return mac;
	}

    /**
     * Directly compute the MAC on to-be-sent data with specified algorithm and key.
     * @param algo
     * 		  The algorithm using for MACing stream,see the enumeration above
     * @param key
     *    	  The MAC key
     * @param data
     * 		  The to-be-sent data
     * @return Resulting MAC 	
     * @throws PkiException
     */
    public static byte[] computeMac(int algo,byte[] key,byte[] data) throws PkiException
    {
    	// mac stays null if the constructor throws, so finally frees only a handle that was
    	// actually created.
    	Mac mac = null;
    	try
    	{
    		mac = new Mac(algo,key);
    		mac.update(data);
    		return mac.doFinal();
    	}
    	finally
    	{
    		// The handle is freed even when update or doFinal throws.
    		if(mac != null)
    		{
    			mac.free();
    		}
    	}
    }

    /**
     * This method is for internal use.
     * 
     */
    protected void finalize() throws Throwable
	{
		try
		{
			// Releases the native handle if free was never called.
			synchronized(this)
			{
				free();
			}
		}
		finally
		{
			super.finalize();
		}
	}

	static native void freeMac(long hMac);

	private static native void update(long hMac,byte[] input,int offset,int length);

	private static native long newMac(int algo,byte[] key);

	private static native byte[] mac(long hMac);

	private static native int getMacLen(long hMac);
}
