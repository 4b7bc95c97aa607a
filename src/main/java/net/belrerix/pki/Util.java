package net.belrerix.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.belrerix.pki.encoding.Hex;

public final class Util {
	/**
	 * 操作成功
	 */
	public static final int SUCCESS = 1;
	/**
	 * 部分PKCS7验证失败
	 */
	public static final int VERIFY_SIGNEDDATA_PARTLY_FAIL = -32;
	/**
	 * PrintableString
	 */
	public static final int PRINTABLESTRING_TYPE = 3;
	/**
	 * IA5String
	 */
	public static final int IA5STRING_TYPE = 4;
	/**
	 * VisibleString
	 */
	public static final int VISIBLESTRING_TYPE = 5;
	/**
	 * BmpString
	 */
	public static final int BMPSTRING_TYPE = 6;
	/**
	 * UTF8String
	 */
	public static final int UTF8STRING_TYPE = 2;
	/**
	 * OID
	 */
	public static final int OID_TYPE = 1;
	/**
	 * 日志类型:1 log file
	 */
	private static final int LOG_MODE_FILE = 1;
	/**
	 * 日志类型:2 console
	 */
	private static final int LOG_MODE_CONSOLE = 2;
	/**
	 * 日志级别：1 Debug
	 */
	public static final int LOG_LEVEL_DEBUG = 1;
	/**
	 * 日志级别：2 Info
	 */
	public static final int LOG_LEVEL_INFO = 2;
	/**
	 * 日志级别：3 Warn
	 */
	public static final int LOG_LEVEL_WARN = 3;
	/**
	 * 日志级别：4 Error
	 */
	public static final int LOG_LEVEL_ERROR = 4;
	/**
	 * 日志级别：5 Fatal
	 */
	public static final int LOG_LEVEL_FATAL = 5;
	/**
	 * 底层字符串类型编号
	 */
	private static final int EXTENSION_TYPE_OCTETSTRING = 1;
	/**
	 * These are native type numbers, separate from the public *_TYPE constants; getExtType
	 * translates between the two.
	 */
	private static final int EXTENSION_TYPE_OID = 2;
	private static final int EXTENSION_TYPE_UTF8STRING = 3;
	private static final int EXTENSION_TYPE_NUMERICSTRING = 4;
	private static final int EXTENSION_TYPE_PRINTABLESTRING = 5;
	private static final int EXTENSION_TYPE_TELETEXSTRING = 6;
	private static final int EXTENSION_TYPE_VIDEOTEXSTRING = 7;
	private static final int EXTENSION_TYPE_IA5STRING = 8;
	private static final int EXTENSION_TYPE_GRAPHICSTRING = 9;
	private static final int EXTENSION_TYPE_VISIBLESTRING = 10;
	private static final int EXTENSION_TYPE_GENERALSTRING = 11;
	private static final int EXTENSION_TYPE_UNIVERSALSTRING = 12;
	private static final int EXTENSION_TYPE_BMPSTRING = 13;
	/**
	 * ADDTEMP and RESTORE are separate bits, and REPLACE is the value with neither set.
	 */
	public static final int STORE_FLAG_ADDTEMP = 0x00000001;
	public static final int STORE_FLAG_REPLACE = 0x00000000;
	public static final int STORE_FLAG_RESTORE = 0x00000002;
	public static native int getLastError();
	public static native void setLastError(int errorCode) throws PkiException;
	/**
	 * 设置密码输入回调方法
	 * @param callBack 要调用方法所在的类
	 * @throws PkiException
	 */
	@Deprecated
	public static native void setVerifyPwdUIClass(Class callBack) throws PkiException;
	
	/**
	 * 设置密码输入回调方法
	 * @param callBack 要调用方法所在的类对象
	 * @throws PkiException
	 */
	public static native void setVerifyPwdUIObject(IVerifyPwd callBack) throws PkiException;
	
	/**
	 * @param keyType 密钥类型
	 * @param key 密钥数据
	 * @return SubjectPublicKeyInfo编码
	 */
	public static native byte[] newSubjectPublicKeyInfoEncode(int keyType,byte[] key) throws PkiException;
	
	/**
	 * @param modulus n
	 * @param publicExponent e
	 * @param privateExponent d
	 * @param primeP p
	 * @param primeQ q
	 * @param primeExponentP dmp1
	 * @param primeExponentQ dmq1
	 * @param crtCoefficient iqmp
	 * @return RSA私钥编码，失败返回null
	 */
	private static native byte[] encodeRSAPrivKey(byte[]modulus,byte[] publicExponent,byte[] privateExponent,byte[] primeP,byte[] primeQ,byte[] primeExponentP,byte[] primeExponentQ,byte[]crtCoefficient);
	private static native byte[] decodeDERStringEncode(int type,byte[] encodeData);
	/**
	 * @param densityAlg 摘要算法
	 * @param pwd 要通过算法产生密钥的密码值
	 * @param salt
	 * @param iterativeCount
	 * @param keyLength
	 * @return 根据PBKDF2标准产生的密钥数据
	 */
	public static native byte[] pkcs5PBKDF2(int densityAlg, byte[] pwd,byte[] salt,int iterativeCount,int keyLength) throws PkiException;
	/**
	 * @param keyWrapAlg 密钥包装算法
	 * @param encrypt 是否加密
	 * @param wrapKey 包装密钥
	 * @param key 
	 * @return 包装后的密钥数据
	 */
	public static native byte[] keywrap(int keyWrapAlg,boolean encrypt,byte[] wrapKey,byte[] key) throws PkiException;
	public static native byte[] keyunwrap(int keyWrapAlg,boolean encrypt,byte[] wrapKey,byte[] key) throws PkiException;
	/**
	 * ECC密钥派生
	 * @param Keytype
	 * @param curveID
	 * @param key
	 * @return 派生的密钥数据
	 */
	public static native byte[] eccKDF(int Keytype,int curveID, byte[] key,byte[] adp,int len) throws PkiException;
	/**
	 * 对数据进行SET OF编码
	 * @param toEncode 待编码数据
	 * @return 返回编码后数据
	 */
	public static native byte[] encodeSetOf(byte[] toEncode) throws PkiException;
	private static native void setRootCert(int type,long storelbase);
	private static native void setCACert(int type,long storelbase);
	public static native void setEncodeCallback() throws PkiException;

	/**
	 * @param type 写日志级别：DEBUG，INFO，WARN，ERROR，FATAL
	 * @param mode 日志模式：文件或控制台
	 * @param logPath 日志输出路径
	 */
	private static native void setLogConfigParam(int type,int mode,byte[] logPath);
	private static native void setLogConfigFile(byte[] conf);
	private static native String getVersion();
	static native long createBuffer(long size,int capacity);
	static native long newBuffer();
	static native long dupBuffer(long src);
	public static native void freeBuffer(long base_handle);
	static native int getAvailableLengthFromBuffer(long base_handle)throws IOException;
	static native int skipLengthFromBuffer(long base_handle,int length)throws IOException;
	static native int readDataFromBuffer(long base_handle,byte[] data,int start,int length) throws IOException;
	static native void writeDataToBuffer(long base_handle,byte[] data,int start,int length) throws PkiException;
	/**
	 * UTF-8 String to DER
	 * @param json 待转化的Json字串
	 * @return 返回byte数组
	 */
	private static native byte[] json2Der(byte[] json);
	/**
	 * DER to UTF-8 String
	 * @param der 待转化的DER数据
	 * @param offset der开始转化的位置
	 * @param length der的长度
	 * @return 返回byte数组
	 */
	private static native byte[] der2JsonByteArray(byte[] der,int offset,int length);
	/**
	 * 设置允许证书类型，格式如：”RSA,SM2,DSA,ECC,ED25519”
	 * @param certType 以半角逗号为分隔符，列出允许的值
	 */
	private static native void setAllowCertType(byte[] certType);
	/**
	 * 获取允许证书类型
	 * @return 允许的列表值 以半角逗号为分隔符
	 */
	public static native String getAllowCertType();
	/**
	 * BelrerixCrypto动态库加载函数
	 */
	public static void loadJNI()
	{
		// isJNILoad is set only after a load succeeds, so a failed System.loadLibrary leaves it
		// false and a later call tries again. A library named by net.belrerix.pki.jnipath takes
		// precedence.
		if (isJNILoad) return;
		if (!loadJNIFromConfig())
		{
			System.loadLibrary("BelrerixJCrypto");
		}
		isJNILoad = true;
	}
	/**
	 * 打印额外配置信息。
	 * (设置系统属性net.belrerix.pki.printstartinfo的值为ON时打印)
	 */
	private static void printInfo()
	{
		// Runs once, since every exit path, including a swallowed exception, sets isPrintInfo.
		// Printing happens only when net.belrerix.pki.printstartinfo is "ON", in any letter case.
		if (isPrintInfo) return;
		try
		{
			String enable = System.getProperty("net.belrerix.pki.printstartinfo");
			if (enable == null) 
			{
				isPrintInfo = true;
				return;
			}
			if (!enable.equalsIgnoreCase("ON"))
			{
				isPrintInfo = true;
				return;
			}
			/**
			 * 产品版本
			 */
			System.out.println("Version:"+"5.5.0.0");
			System.out.println("java.library.path:"+System.getProperty("java.library.path"));
			/**
			 * 是否开启日志
			 */
			System.out.println("net.belrerix.pki.log.enabled:"+System.getProperty("net.belrerix.pki.log.enabled"));
			/**
			 * 设置从指定的路径加载动态库
			 */
			System.out.println("net.belrerix.pki.jnipath:"+System.getProperty("net.belrerix.pki.jnipath"));
			/**
			 * 动态库复制到的临时目录
			 */
			System.out.println("net.belrerix.pki.tmpdir:"+System.getProperty("net.belrerix.pki.tmpdir"));
			/******
			 * 默认临时目录
			*/
			System.out.println("java.io.tmpdir:"+System.getProperty("java.io.tmpdir"));
			/**
			 * 用于判断平台
			 */
			System.out.println("java.vm.vendor:"+System.getProperty("java.vm.vendor"));
		}
		catch(Throwable e)
		{
			
		}
		isPrintInfo = true;
	}
	/**
	 * 打印Netca Crypto Version
	 * @see  getVersion
	 */
	private static void printBelrerixCryptoVersion()
	{
		try
		{
			String enable = System.getProperty("net.belrerix.pki.printstartinfo");
			if (enable == null) return;
			if (!enable.equalsIgnoreCase("ON")) return;
			// getVersion is native, so this is called only after the library has loaded, and any
			// error it raises is swallowed.
			System.out.println("BelrerixCrypto Version:"+getVersion());
		}
		catch(Throwable e)
		{
			
		}
	}
	private static boolean isJNILoad;
	/**
	 * 是否打印额外配置信息
	 * @see printInfo
	 */
	private static boolean isPrintInfo;
	/**
	 * printInfo runs first, so the paths it prints are shown even if loading fails. The later
	 * steps call native methods, so they run only once isJNILoad is true.
	 */
	static 
	{
		printInfo();
		loadJNI();
		if (isJNILoad)
		{
			printBelrerixCryptoVersion();
			initEncodeCallback();
			initLog();
		}
	}
	private Util()
	{
		//No public constructor
	}
	private static final char[] hexTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
	'9', 'a', 'b', 'c', 'd', 'e', 'f' };	
	private static final char[] HEXTable = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
	'9', 'A', 'B', 'C', 'D', 'E', 'F' };	
	/**
	 * 将byte数组转换成16进制字符串
	 * @param upper true 返回大写的字符串,false 返回小写的字符串
	 * @param arrBuff byte数组
	 * @return 16进制字符串
	 */
	public static String HexEncode(boolean upper, byte[] arrBuff)
	{
		return HexEncode(upper,arrBuff,0,arrBuff.length);
	}
	/**
	 * 将byte数组转换成16进制字符串
	 * @param upper true 返回大写的字符串,false 返回小写的字符串
	 * @param arrBuff byte数组
	 * @param offset 开始位置
	 * @param len 长度
	 * @return 16进制字符串
	 */
	public static String HexEncode(boolean upper, byte[] arrBuff,int offset,int len) {  
	        // Writes two chars per byte, and len 0 gives an empty string. offset and len are not
	        // checked against the array, so a range past its end throws
	        // ArrayIndexOutOfBoundsException.
	        char[] buf = new char[len * 2];  
	  
	        for (int i = 0,index=0; i < len; i++) {  
	        	// Bytes are signed, so >> 4 sign-extends, and the & 0x0f keeps only the high
	        	// nibble. For 0xAB (-85) the shift gives -6 and the mask gives 0xA, so the pair
	        	// written is "ab" or "AB".
	        	int h = (arrBuff[i+offset] >> 4) & 0x0f; 
	        	int l = arrBuff[i+offset] & 0x0f;
	        	if (upper)
	        	{
	        		buf[index++] = HEXTable[h];  
		        	buf[index++] = HEXTable[l];  
	        	}
	        	else
	        	{
	        		buf[index++] = hexTable[h];  
		        	buf[index++] = hexTable[l];  
	        	}
	        }  
	  
	        return new String(buf);  
	}  
	/**
	 * 将16进制字符串转换byte数组
	 * @param data 16进制字符串
	 * @return byte数组
	 */
	public static byte[] HexDecode(String data) throws PkiException
	{
		// An odd length is rejected before any byte is built, and an empty string yields an empty
		// array. Both cases of a–f are accepted, e.g. "0aFF" gives {0x0A, (byte)0xFF}.
		if (data.length()%2!=0) throw new PkiException("HexString长度错误");
		byte[] rv = new byte[data.length()/2];
		char[] buf = data.toCharArray();
		for (int i = 0,index=0; i < rv.length;i++) 
		{
			int h = HexDecodeByte(buf[index++]);
			int l = HexDecodeByte(buf[index++]);
			int v = l|(h<<4);
			rv[i] = (byte) v;
		}
		return rv;
	}
	/**
	 * 将16进制字符转换成对应的值
	 * @param b 16进制字符
	 * @return 对应的值
	 */
	private static int HexDecodeByte(char b) throws PkiException
	{
		switch (b)
		{
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			return b-'0';
		case 'A':
		case 'B':
		case 'C':
		case 'D':
		case 'E':
		case 'F':
			return b-'A'+10;
		case 'a':
		case 'b':
		case 'c':
		case 'd':
		case 'e':
		case 'f':
			return b-'a'+10;
		}
		throw new PkiException("非法的Hex字符");
	}
	/**
	 * Reads length ASCII digits as a decimal number without checking them, so callers validate
	 * first; "2024" gives 2024.
	 */
	private static int GetInteger(byte[] arrData,int start,int length)
	{
		int v = 0;
		for (int i = 0; i < length;i++)
		{
			v = v*10+(arrData[i+start]-'0');
		}
		return v;
	}
	/**
	 * 时间解码
	 * @param encodeData 待解码的时间byte数组(YYYYMMDDhhmmss[.s]Z)
	 * @return 返回解码后的时间
	 */
	public static Date UTCTimeDecode(byte[] encodeData) throws PkiException
	{
		// Expects a four-digit year, either YYYYMMDDhhmmssZ or YYYYMMDDhhmmss.f…Z, read as UTC.
		int len = encodeData.length;
		/************
		 * YYYYMMDDhhmmssZ
		 */
		if (len < 15) throw new PkiException("数据长度不对");
		// Only the 14 date-time positions must be digits here. The trailing 'Z' is checked next,
		// and any fraction part is checked further down.
		for (int i = 0; i < 14;i++)
		{
			if (encodeData[i]>'9'||encodeData[i]<'0') throw new PkiException("数据格式不对");
		}
		if (encodeData[len-1]!='Z') throw new PkiException("数据格式不对");
		int msec=0;
		int year = GetInteger(encodeData,0,4);
		int month = GetInteger(encodeData,4,2);
		int day = GetInteger(encodeData,6,2);
		int hour = GetInteger(encodeData,8,2);
		int min = GetInteger(encodeData,10,2);
		int se = GetInteger(encodeData, 12, 2); 
		Calendar cla = Calendar.getInstance();
		cla.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Calendar months are zero-based, hence month-1.
		cla.set(year,month-1,day,hour,min,se);
		if (len != 15)
		{
			/*************
			* YYYYMMDDhhmmss.sZ
			*/
			if (encodeData[14]!='.') throw new PkiException("数据格式不对");
			// Length 16 can only be fourteen digits, a dot and 'Z', which is a dot with no
			// fraction digits, so it is rejected.
			if (len==16) throw new PkiException("数据格式不对");
			for (int i = 15; i < (len-1);i++)
			{
				if (encodeData[i]<'0'||encodeData[i]>'9') throw new PkiException("数据格式不对");
			}
			// Only the first three fraction digits count, weighted 100, 10 and 1. Later digits are
			// dropped, not rounded: ".5Z" gives 500 ms and ".123456Z" gives 123 ms.
			int mu = 100;
			for (int i = 15; i < (len-1);i++)
			{
				msec+=(encodeData[i]-'0')*mu;
				mu/=10;
				if (mu==0) break;
			}
		}
		// Calendar.getInstance() starts from the current time, and set(year, …, second) leaves
		// MILLISECOND untouched. This line must therefore run even when there is no fraction;
		// otherwise a "…Z" input would carry the current clock's milliseconds.
		cla.set(Calendar.MILLISECOND,msec);
		return cla.getTime();
	}
	private static String getTimeFormat(int year,int month,int day,int hour,int minute,int second,int msec)
	{
		/**
		 * XXXX 4-0
		 * XX 2-4
		 * XX 2-6
		 * XX 2-8
		 * XX 2-10
		 * XX 2-12
		 * 点或者Z 1-14
		 */
		char[] data = new char[64];
		// The longest output is 14 digits, a dot, three fraction digits and 'Z', which is 19
		// chars, so the 64-char buffer is never overrun.
		writeInt(data,0, year,4);
		writeInt(data,4,month,2);
		writeInt(data,6,day,2);
		writeInt(data,8,hour,2);
		writeInt(data,10,minute,2);
		writeInt(data,12,second,2);
		int index = 15;
		if (msec==0)
		{
			data[14] = 'Z';
			return new String(data,0,index);
		}
		// Fraction digits are written until the remainder is zero, so trailing zeros never appear,
		// and msec 0 takes the branch above with no dot. 120 ms becomes ".12Z" and 5 ms becomes
		// ".005Z", and UTCTimeDecode reads both back as the same milliseconds. This needs msec
		// below 1000, which Calendar.MILLISECOND always is.
		data[14]='.';
		int mu = 100;
		while(true)
		{
			int v = msec/mu;
			data[index++] = (char)(v+'0');
			msec %= mu;
			if (msec==0)
			{
				data[index++] = 'Z';
				break;
			}
			mu/=10;
		}
		return new String(data,0,index);
	}
	private static void writeInt(char[] data,int index,int value,int length)
	{
		// Left-pads the value with '0' up to length, so 7 with length 2 gives "07". If the value
		// has more digits than length, only its first length digits are kept, so callers must keep
		// values in range.
		char[] arr = new Integer(value).toString().toCharArray();
		for (int i = 0; i < length; i++)
		{
			data[index+i] = '0';
		}
		if (arr.length<length)
		{
			index = index+length-arr.length;
			length = arr.length;
		}
		for (int i = 0; i < length; i++)
		{
			data[index+i] = arr[i];
		}
	}
	/**
	 * 将Date编码成时间byte数组(YYYYMMDDhhmmss[.s]Z)
	 * @param date 待编码的Date类
	 * @return 时间byte数组
	 */
	static byte[] EncodeUTCTime(Date date) throws PkiException
	{
		Calendar cla = Calendar.getInstance();
		cla.setTimeZone(TimeZone.getTimeZone("UTC"));
		cla.setTime(date);
		int year = cla.get(Calendar.YEAR);
		// Only four-digit years are accepted, because writeInt would keep just the first four
		// digits of a five-digit year.
		if (year<0) throw new PkiException("year too small");
		if (year>9999) throw new PkiException("year too big");
		String format = getTimeFormat(year,cla.get(cla.MONTH)+1,cla.get(cla.DATE),cla.get(Calendar.HOUR_OF_DAY),cla.get(Calendar.MINUTE),cla.get(Calendar.SECOND),cla.get(Calendar.MILLISECOND));
		byte[] rv = new byte[format.length()];
		char[] buf = format.toCharArray();
		for (int i = 0; i < rv.length;i++)
		{
			// The formatted string holds only ASCII digits, '.' and 'Z', so the narrowing cast
			// loses nothing.
			rv[i] = (byte)buf[i];
		}
		return rv;
	}
	/**
	 * @param keystore 从密钥库里面获取
	 * @param alias 证书的别名
	 * @param password 密钥库的访问密码
	 * @return 根据证书的别名，密钥库的访问密码获取所对应的标准私钥,找不到返回null
	 */
	public static KeyPair getKeyPairFromKeyStore(KeyStore keystore,String alias,String password)
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		log.debug("Enter getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),alias={}",alias);
		if (keystore==null) 
		{
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),keystore=null");
			return null;
		}
		byte[] encodeData;
		try
		{
			// A null password throws here and, like any exception in this block, ends in a null
			// return rather than a thrown error. Only RSA keys with CRT parts are handled, and any
			// other key type also returns null.
			Key keyinfo = keystore.getKey(alias,password.toCharArray());
			if (keyinfo==null)
			{
				log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),keystore.getKey=null");
				return null;
			}
			if (!(keyinfo instanceof RSAPrivateCrtKey))
			{
				log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),unsupport key");
				return null;
			}
			RSAPrivateCrtKey key = (RSAPrivateCrtKey)keyinfo;
			BigInteger n = key.getModulus();
			BigInteger e = key.getPublicExponent();
			BigInteger d = key.getPrivateExponent();
			BigInteger p = key.getPrimeP();
			BigInteger q = key.getPrimeQ();
			BigInteger dmp1 = key.getPrimeExponentP();
			BigInteger dmq1 = key.getPrimeExponentQ();
			BigInteger iqmp = key.getCrtCoefficient();
			// toByteArray gives big-endian two's complement, so a value whose top bit is set gets
			// a leading zero byte. A null from the encoder means failure and leads to a null
			// return.
			encodeData = encodeRSAPrivKey(n.toByteArray(),e.toByteArray(), d.toByteArray(), p.toByteArray(), q.toByteArray(), dmp1.toByteArray(), dmq1.toByteArray(), iqmp.toByteArray());
			if (encodeData==null)
			{
				log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),encodeRSAPrivKey Fail");
				return null;
			}
		}
		catch(Exception e)
		{
			log.warn("getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password) catch exception",e);
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),return null");
			return null;
		}
		// The store ID is the upper-case hex of a hash of the encoded key, so the same key always
		// maps to the same ID. Looking it up first keeps repeated calls from importing the key
		// again. hash and device are freed on every path, including the successful return.
		Hash hash = null;
		Device device = null;
		try
		{
			device = Device.getPseudoDevice();
			hash = device.newHash(16384);
			hash.update(encodeData);
			byte[] id = hash.doFinal();
			String storeID = HexEncode(true,id);
			KeyPair keyPair = device.findKeyPair(1, storeID);
			if (keyPair==null)
			{
				keyPair = device.importKeyPair(1, storeID, encodeData);
			}
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password)");
			return keyPair;
		}
		catch(Exception e)
		{
			log.warn("getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password) catch exception",e);
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,String alias,String password),return null");
			return null;
		}
		finally
		{
			if (hash!=null) hash.free();
			if (device!=null) device.free();
		}
	}
	/**
	 * @param keystore 证书所在的密钥库
	 * @param cert 从密钥库里面获取私钥的证书
	 * @param password 密钥库的访问密码
	 * @return 根据证书，密钥库的访问密码获取所对应的标准私钥,找不到返回null
	 */
	public static KeyPair getKeyPairFromKeyStore(KeyStore keystore,X509Certificate cert,String password)
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		log.debug("Enter getKeyPairFromKeyStore(java.security.KeyStore keystore,java.security.cert.X509Certificate cert,String password)");
		if (cert==null)
		{
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,java.security.cert.X509Certificate cert,String password),cert=null");
			return null;
		}
		try
		{
			if (log.isDebugEnabled()) log.debug(HexEncode(true,cert.getEncoded()));
			// A null keystore throws here, and the catch turns that into a null return. The
			// certificate hex above is built only when debug logging is enabled.
			String alias = keystore.getCertificateAlias(cert);
			if (alias==null)
			{
				log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,java.security.cert.X509Certificate cert,String password),keystore.getCertificateAlias=null");
				return null;
			}
			KeyPair pair = getKeyPairFromKeyStore(keystore, alias, password);
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,java.security.cert.X509Certificate cert,String password)");
			return pair;
		}
		catch(Exception e)
		{
			log.warn("getKeyPairFromKeyStore(java.security.KeyStore keystore,java.security.cert.X509Certificate cert,String password) catch exception",e);
			log.debug("Leave getKeyPairFromKeyStore(java.security.KeyStore keystore,java.security.cert.X509Certificate cert,String password)");
			return null;
		}
	}
	/**
	 * @param keyStore 证书所在的密钥库
	 * @param cert 从密钥库里面获取私钥的证书
	 * @param password 密钥库的访问密码
	 * @return 根据证书，密钥库的访问密码获取所对应的标准私钥,找不到返回null
	 */
	public static KeyPair getKeyPairFromKeyStore(KeyStore keyStore, Certificate cert, String password)
	{
		if(cert==null) return null;
		return getKeyPairFromKeyStore(keyStore, cert.toX509Certificate(), password);
	}
	/**
	 * 解码成字符串
	 * @param type OID(1),UTF8String(2),PrintableString(3),IA5String(4),VisibleString(5),BmpString(6)
	 * @param encodeData
	 * @return 返回解码后的字符串
	 */
	public static String decodeDERString(int type,byte[]encodeData) throws PkiException
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		if (log.isDebugEnabled()) log.debug("Enter decodeDERString(int type,byte[] data),type={},data={}",type,HexEncode(true ,encodeData));
		// The public *_TYPE numbers differ from the native EXTENSION_TYPE_* numbers; for example,
		// UTF8STRING_TYPE 2 maps to 3. Any other type, including OctetString, is refused here.
		int ext_type = getExtType(type);
		if (ext_type<0) 
		{
			log.debug("Leave decodeDERString(int type,byte[] data),bad type");
			throw new PkiException("Bad Type");
		} 
		byte[] data = decodeDERStringEncode(ext_type, encodeData);
		if (type == OID_TYPE||type == PRINTABLESTRING_TYPE||type == IA5STRING_TYPE||type == VISIBLESTRING_TYPE)
		{
			char[] value = new char[data.length];
			for (int i = 0; i < value.length; i++)
			{
				value[i] = (char)data[i];
				// Casting a negative byte to char sign-extends it to 0xFF80–0xFFFF. Every byte
				// from 0x80 upward therefore lands above 127 and is rejected, so only 7-bit bytes
				// pass.
				if (value[i]>127) 
				{
					log.debug("Leave decodeDERString(int type,byte[] data),bad data,not ascii");
					throw new PkiException("Bad String Value");
				}
			}	
			String s = new String(value);
			log.debug("Leave decodeDERString(int type,byte[] data),return {}",s);
			return s;
		}
		else if (type == UTF8STRING_TYPE)
		{
			try
			{
				// new String with a named charset replaces malformed UTF-8 with U+FFFD instead of
				// throwing, so the catch only sees a missing charset.
				String s = new String(data,"UTF-8");
				log.debug("Leave decodeDERString(int type,byte[] data),return {}",s);
				return s;
			}
			catch(Exception e)
			{
				log.error("decodeDERString(int type,byte[] data) throw exception",e);
				log.debug("Leave decodeDERString(int type,byte[] data),input length error");
				throw new PkiException("Bad String Value");
			}
		}
		// The only type left is BmpString, at two bytes per character, so an odd length cannot be
		// decoded.
		if ((data.length%2)!=0)
		{
			log.debug("Leave decodeDERString(int type,byte[] data),input length error");
			throw new PkiException("Bad String Value");
		}
		char[] value=new char[data.length/2];
		for (int i = 0; i < data.length;i+=2)
		{
			// Two bytes make one char, high byte first. The & 0xff keeps a negative low byte from
			// sign-extending. The trailing & 0xffff masks the whole sum, because & binds looser
			// than +. For example, 0x80,0x41 gives (-128<<8)+0x41 = -32703, which masks to 0x8041.
			value[i/2] = (char)((data[i]<<8)+(data[i+1]&0xff)&0xffff);
		}
		String s = new String(value);
		log.debug("Leave decodeDERString(int type,byte[] data),return {}",s);
		return s;

	}
	/**
	 * 解码OctetString
	 * @param encodeData
	 * @return 返回解码后的byte数组
	 */
	public static byte[] decodeOctetString(byte[] encodeData) throws PkiException
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		if (log.isDebugEnabled()) log.debug("Enter decodeOctetString(byte[] data),data={}",HexEncode(true ,encodeData));
		// 1 equals EXTENSION_TYPE_OCTETSTRING. getExtType has no mapping to it, so decodeDERString
		// never reaches this type.
		byte[] value = decodeDERStringEncode(1, encodeData);
		if (log.isDebugEnabled()) log.debug("Leave decodeOctetString(byte[] data),return {}",HexEncode(true ,value));
		return value;
	}
	/**
	 * 获取内部ExtType数据
	 * @param type OID_TYPE,UTF8STRING_TYPE,PRINTABLESTRING_TYPE,IA5STRING_TYPE,VISIBLESTRING_TYPE,BMPSTRING_TYPE
	 * @return 对应的底层ExtType，不支持时返回-1
	 */
	private static int getExtType(int type)
	{
		switch(type)
		{
			case OID_TYPE:
				return EXTENSION_TYPE_OID;
			case UTF8STRING_TYPE:
				return EXTENSION_TYPE_UTF8STRING;
			case PRINTABLESTRING_TYPE:
				return EXTENSION_TYPE_PRINTABLESTRING;
			case IA5STRING_TYPE:
				return EXTENSION_TYPE_IA5STRING;
			case VISIBLESTRING_TYPE:
				return EXTENSION_TYPE_VISIBLESTRING;
			case BMPSTRING_TYPE:
				return EXTENSION_TYPE_BMPSTRING;
		}
		return -1;
	}
	/**
	 * 打开日志
	 * @param type LOG_LEVEL_DEBUG,LOG_LEVEL_INFO,LOG_LEVEL_WARN,LOG_LEVEL_ERROR,LOG_LEVEL_FATAL
	 * @param filename 日志文件名称
	 */
	public static void openLog(int type,String filename) throws PkiException
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		log.debug("Enter openLog(int type,String fileName),type={},fileName={}",type,filename);
		byte[] file;
		try
		{
			// A null filename throws NullPointerException, which this catch turns into
			// PkiException("Bad fileName"). The level is passed on unchecked.
			file = filename.getBytes("UTF-8");
		}
		catch(Exception e)
		{
			log.error("openLog(int type,String fileName) throw exception",e);
			log.debug("Leave openLog(int type,String fileName)");
			throw new PkiException("Bad fileName");
		}
		setLogConfigParam(type,LOG_MODE_FILE, file);
		log.debug("Leave openLog(int type,String fileName)");
	}
	/**
	 * 在控制台打开日志
	 * @param type LOG_LEVEL_DEBUG,LOG_LEVEL_INFO,LOG_LEVEL_WARN,LOG_LEVEL_ERROR,LOG_LEVEL_FATAL
	 */
	public static void openLogInConsole(int type) throws PkiException
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		log.debug("Enter openLogInConsole(int type),type={}",type);
		// Console mode has no path, so a one-byte zero array is passed in its place.
		byte[] file = {0};
		setLogConfigParam(type, LOG_MODE_CONSOLE, file);
		log.debug("Leave openLogInConsole(int type)");
	}
	/**
	 * 根据配置文件打开日志
	 * @param configFile 日志配置文件名称
	 */
	public static void openLog(String configFile) throws PkiException
	{
		Logger log = LoggerFactory.getLogger(Util.class);
		log.debug("Enter openLog(String configFileName),configFileName={}",configFile);
		byte[] conf;
		try
		{
			conf = configFile.getBytes("UTF-8");
		}
		catch(Exception e)
		{
			log.error("openLog(String configFileName) throw exception",e);
			log.debug("Level openLog(String configFileName)");
			throw new PkiException("Bad configFileName");
		}
		setLogConfigFile(conf);
		log.debug("Level openLog(String configFileName)");
	}
	private static void initLog()
	{
		try
		{
			/**
			 * 日志模式
			 */
			String type = System.getProperty("net.belrerix.pki.type");
			// Logging is configured from system properties only when both the mode (Console or
			// File) and the level (DEBUG to FATAL) are recognized, case-insensitively. File mode
			// also needs net.belrerix.pki.filename. Any other value leaves logging untouched, and all
			// errors are swallowed so class initialization continues. For example, type=file,
			// level=warn and filename=pki.log lead to openLog(LOG_LEVEL_WARN, "pki.log").
			if (type == null) return;
			int m = 0;
			if (type.equalsIgnoreCase("Console"))
			{
				m = LOG_MODE_CONSOLE;
			}
			else if (type.equalsIgnoreCase("File"))
			{
				m = LOG_MODE_FILE;
			}
			else
			{
				return;
			}
			/**
			 * 日志级别
			 */
			String level = System.getProperty("net.belrerix.pki.level");
			if (level == null) return;
			int l = LOG_LEVEL_DEBUG;
			if (level.equalsIgnoreCase("DEBUG"))
			{
				l = LOG_LEVEL_DEBUG;
			}
			else if (level.equalsIgnoreCase("INFO"))
			{
				l = LOG_LEVEL_INFO;
			}
			else if (level.equalsIgnoreCase("WARN"))
			{
				l = LOG_LEVEL_WARN;
			}
			else if (level.equalsIgnoreCase("ERROR"))
			{
				l = LOG_LEVEL_ERROR;
			}
			else if (level.equalsIgnoreCase("FATAL"))
			{
				l = LOG_LEVEL_FATAL;
			}
			else
			{
				return;
			}
			if (m==LOG_MODE_CONSOLE)
			{
				openLogInConsole(l);
			}
			else
			{
				String file = System.getProperty("net.belrerix.pki.filename");
				if (file == null) return;
				openLog(l, file);
			}
		}
		catch(Throwable e)
		{
			
		}
	}
	/**
	 * 编码SM2密文操作
	 * @param in 待编码的SM2密文
	 * @return 编码后的byte数组
	 */
	public static byte[] encodeSM2Cipher(byte[] in) throws PkiException
	{
		// Uses the same default type 7 as decodeSM2Cipher, so the two no-type overloads pair with
		// each other.
		return SM2CipherToDER(7, 28672, in);
	}
	/**
	 * 编码SM2密文操作
	 * @param type 编码类型
	 * @param in 待编码的SM2密文
	 * @return 编码后的byte数组
	 */
	public static byte[] encodeSM2Cipher(int type,byte[] in) throws PkiException
	{
		return SM2CipherToDER(type, 28672, in);
	}
	/**
	 * 解码SM2密文操作
	 * @param in 待解码的SM2密文
	 * @return 解码后的byte数组
	 */
	public static byte[] decodeSM2Cipher(byte[] in) throws PkiException
	{
		return SM2CipherFromDER(7, in);
	}
	/**
	 * 解码SM2密文操作
	 * @param type 编码类型
	 * @param in 待解码的SM2密文
	 * @return 解码后的byte数组
	 */
	public static byte[] decodeSM2Cipher(int type,byte[] in) throws PkiException
	{
		return SM2CipherFromDER(type, in);
	}
	/**
	 * 设置Root证书库
	 * @param flag
	 * @param store CertStore
	 */
	public static void setRootCert(int flag,CertStore store) throws PkiException
	{
		if (store==null)
		{
			// A null store is sent as handle 0 rather than rejected.
			setRootCert(flag, 0);
		}
		else
		{
			setRootCert(flag, store.hStore);
		}
	}
	/**
	 * 设置CA证书库
	 * @param flag
	 * @param store CertStore
	 */
	public static void setCACert(int flag,CertStore store) throws PkiException
	{
		if (store==null)
		{
			setCACert(flag, 0);
		}
		else
		{
			setCACert(flag, store.hStore);
		}
	}
	/**
	 * 将获取标准JSON转化成标准DER Buffer
	 * @param json 待转化的JSON字符串
	 * @return 转化成功的DER数据
	 */
	public static byte[] json2Der(String json) throws PkiException
	{
		byte[] data;
		try
		{
			// The JSON is passed on as UTF-8 bytes, and der2Json decodes the native result as
			// UTF-8 as well.
			data = json.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new PkiException("bad encode");
		}
		return json2Der(data);
	}
	/**
	 * 标准DER Buffer转化成标准JSON
	 * @param der 待转化的DER数据
	 * @param pos der缓存偏移
	 * @param len der长度
	 * @return 转化成功的JSON串
	 */
	public static String der2Json(byte[] der,int pos,int len) throws PkiException
	{
		byte[] data = der2JsonByteArray(der, pos, len);
		try
		{
			return new String(data,"UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new PkiException("bad encode");
		}
	}
	/**
	 * 标准DER Buffer转化成标准JSON
	 * @param der 待转化的DER数据
	 * @return 转化成功的JSON串
	 */
	public static String der2Json(byte[] der) throws PkiException
	{
		return der2Json(der,0,der.length);
	}
	/**
	 * 增加设备软件提供者。
	 * @param type
	 * 设备类型
	 * @param dllPath
	 * 设备厂商库路径
	 * @param compoundAuthKey
	 * 设备口令
	 * @param serailNumber
	 * 设备序列号
	 */
	public static void addDeviceProvider(int type,String dllPath, byte[] compoundAuthKey,String serailNumber) throws PkiException
	{
		/*
		 * 统一转化成绝对路径
		 */
		File file = new File(dllPath);
		// The path is resolved against the current working directory before the native call. The
		// overloads that take optional data pass dllPath as given.
		dllPath = file.getAbsolutePath();
		try
		{
			byte[] pathBytes = dllPath.getBytes("UTF-8");
			byte[] ssnBytes = serailNumber!=null?serailNumber.getBytes("UTF-8"):null;
			addDeviceProvider(type, pathBytes, compoundAuthKey, ssnBytes);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new PkiException("utf-8 encode fail",e);
		}
	}
	/**
	 * 增加设备软件提供者。
	 * @param type
	 * 设备类型
	 * @param dllPath
	 * 设备厂商库路径
	 * @param compoundAuthKey
	 * 设备口令
	 */
	public static void addDeviceProvider(int type,String dllPath, byte[] compoundAuthKey) throws PkiException
	{
		addDeviceProvider(type,dllPath, compoundAuthKey, (String)null/*serialNumber*/);
	}
	/**
	 * 增加设备软件提供者。
	 * @param type
	 * 设备类型
	 * @param dllPath
	 * 设备厂商库路径
	 * @param optional
	 * 设备厂商扩展参数
	 * @param offset
	 * optional开始位置
	 * @param len
	 * optional长度
	 * @param compoundAuthKey
	 * 设备口令
	 */
	public static void addDeviceProvider(int type,String dllPath, byte[] optional,int offset,int len,byte[] compoundAuthKey) throws PkiException
	{
		addDeviceProvider(type, dllPath, optional, offset, len, compoundAuthKey, null);
	}
	/**
	 * 增加设备软件提供者。
	 * @param type
	 * 设备类型
	 * @param dllPath
	 * 设备厂商库路径
	 * @param optional
	 * 设备厂商扩展参数
	 * @param compoundAuthKey
	 * 设备口令
	 */
	public static void addDeviceProvider(int type,String dllPath, byte[] optional,byte[] compoundAuthKey) throws PkiException
	{
		// optional must be non-null here, since its length is read before the call.
		addDeviceProvider(type, dllPath, optional, 0, optional.length, compoundAuthKey, null);
	}
	/**
	 * 增加设备软件提供者。
	 * @param type
	 * 设备类型
	 * @param dllPath
	 * 设备厂商库路径
	 * @param optional
	 * 设备厂商扩展参数
	 * @param offset
	 * optional开始位置
	 * @param len
	 * optional长度
	 * @param compoundAuthKey
	 * 设备口令
	 * @param serialNumber
	 * 设备序列号
	 */
	public static void addDeviceProvider(int type,String dllPath, byte[] optional,int offset,int len,byte[] compoundAuthKey, String serialNumber) throws PkiException
	{
		try
		{
			byte[] pathBytes = dllPath.getBytes("UTF-8");
			byte[] ssnBytes = serialNumber!=null?serialNumber.getBytes("UTF-8"):null;
			addDeviceProvider(type, pathBytes, optional, offset, len, compoundAuthKey, ssnBytes);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new PkiException("utf-8 encode fail",e);
		}
	}
	/**
	 * 增加设备软件提供者。
	 * @param type
	 * 设备类型
	 * @param dllPath
	 * 设备厂商库路径
	 * @param optional
	 * 设备厂商扩展参数
	 * @param compoundAuthKey
	 * 设备口令
	 * @param serailNumber
	 * 设备序列号
	 */
	public static void addDeviceProvider(int type,String dllPath, byte[] optional,byte[] compoundAuthKey,String serailNumber) throws PkiException
	{
		addDeviceProvider(type, dllPath, optional, 0, optional.length, compoundAuthKey, serailNumber);
	}
	/**
	 * 设置环境变量。
	 * @param name 变量名
	 * @param value 变量值
	 */
	public static void setenv(String name,String value) throws PkiException
	{
		try
		{
			// Only UnsupportedEncodingException is caught, so a null name or value escapes as
			// NullPointerException.
			byte[] name_bytes = name.getBytes("UTF-8");
			byte[] value_bytes = value.getBytes("UTF-8");
			setenv(name_bytes,value_bytes);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new PkiException("utf-8 encode fail",e);
		}
	}
	/**
	 * 以ClassName方式指定密码输入回调方法，找不到类时抛PkiException异常
	 * @param className 要调用方法所在的类名
	 * @throws PkiException
	 */
	@Deprecated
	public static void setVerifyPwdUIClass(String className) throws PkiException 
	{
		Class clazz = null;
		try 
		{
			// Class.forName initializes the named class, running its static initializers, before
			// the callback is registered.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) 
		{
			throw new PkiException("no such class:" + className,e);
		}
		setVerifyPwdUIClass(clazz);
	}
	/**
	 * @param type 编码类型
	 * @param in 
	 * @return 编码后的byte数组
	 */
	private static native byte[] SM2CipherToDER(int type,int modulus,byte[]in);
	/**
	 * @param type 编码类型
	 * @param in 待解码的SM2密文
	 * @return 解码后的byte数组
	 */
	private static native byte[] SM2CipherFromDER(int type,byte[]in);
	/**
	 * 设置允许证书类型，格式如：”RSA,SM2,DSA,ECC,ED25519”
	 * @param certTypeStr 以半角逗号为分隔符，列出允许的值
	 */
	public static void setAllowCertType(String certTypeStr) throws PkiException
	{
		byte[] data_bytes;
		try
		{
			// catch(Exception) also turns a null argument into PkiException.
			data_bytes = certTypeStr.getBytes("UTF-8");
		}
		catch(Exception e)
		{
			throw new PkiException("bad allowCertType",e);
		}
		setAllowCertType(data_bytes);
	}
	/**
	 * 从系统属性net.belrerix.pki.jnipath指定的路径加载本地库
	 * @return 加载成功返回true
	 */
	private static boolean loadJNIFromConfig()
	{
		try
		{
			// Any failure here, including a missing source file or a failed System.load, returns
			// false so that loadJNI falls back to System.loadLibrary. The extension is whatever
			// follows the last dot: "/opt/x/libBelrerixJCrypto.so" gives "so".
			String jniPath = System.getProperty("net.belrerix.pki.jnipath");
			if (jniPath == null) return false;
			String ext = "";
			int index = jniPath.lastIndexOf(".");
			if (index != -1) ext = jniPath.substring(index+1);
			String tmpFile = getTempJNIFileName(ext);
			CopyFile(jniPath,tmpFile);
			File file = new File(tmpFile);
			file.setReadable(true);
			file.setWritable(true);
			file.setExecutable(true);
			// The library is loaded from the copy, which is removed when the JVM exits normally.
			file.deleteOnExit();
			System.load(tmpFile);
			return true;
		}
		catch(Throwable e)
		{
			
		}
		return false;
	}
	/**
	 * 复制文件   
	 * @param sfile String 文件复制源路径。   
	 * @param tofile String 创建文件复制到的路径。   
	 * @throws java.lang.Exception
	 */
	private static void CopyFile(String sfile,String tofile) throws Exception
	{
		FileInputStream fi =  null;
		FileOutputStream fe = null;
		try  
		{  
			byte[] data = new byte[8192];
			fi = new FileInputStream(sfile);
			fe = new FileOutputStream(tofile);
			int len;
			while (true)
			{
				len = fi.read(data);
				if (len==-1) break;
				fe.write(data, 0, len);
			}
		}   
		finally 
		{   
			// Close failures on the input are ignored, but a failure closing the output
			// propagates. FileOutputStream truncates an existing target.
			if(fi!=null) 
			{
				try 
				{  
					fi.close();
				}   
				catch (Exception e) 
				{   
					
				}
			}
			if(fe!=null) 
			{
				fe.close();
			}
		}
	}
	/**
	 * 获取临时本地库文件路径和文件名+ext
	 * @param ext 
	 * @return 临时库文件的路径和文件名
	 */
	private static String getTempJNIFileName(String ext) throws Exception
	{
		// net.belrerix.pki.tmpdir takes precedence over java.io.tmpdir. The random suffix gives each
		// load its own file name, and with no extension the name ends in ".dll".
		String path = System.getProperty("net.belrerix.pki.tmpdir");
		if (path == null)
		{
			path = System.getProperty("java.io.tmpdir");
			if (path==null) throw new Exception("no temp dir");
		}
		SecureRandom random = new SecureRandom();
		byte[] uuid = random.generateSeed(16);
		String file = path+File.separator+"libBelrerixJCrypto_"+Hex.encode(true,uuid);
		if (ext.length()==0)
		{
			file+=".dll";
		}
		else
		{
			file+="."+ext;
		}
		return file;
	}
	/**
	 * 设置环境变量。
	 * @param name 变量名
	 * @param value 变量值
	 */
	private static native void setenv(byte[] name,byte[] value)throws PkiException;
	/**
	 * 删除设备软件提供者。
	 * @param type 
	 * 删除设备类型
	 */
	public static native void deleteDeviceProvider(int type)throws PkiException;
	/**
	 * 增加设备软件提供者
	 * @param compoundAuthKey
	 * 设备口令(复合密钥)
	 */
	private static native void addDeviceProvider(int type, byte[] path,byte[] optional,int offset,int len,byte[] compoundAuthKey, byte[] serialNumber);
	/**
	 * 增加设备软件提供者
	 * @param compoundAuthKey
	 * 设备口令(复合密钥)
	 */
	private static native void addDeviceProvider(int type, byte[] path,byte[] compoundAuthKey, byte[] serialNumber);
	/**
	 * 初始化编码回调
	 */
	private static void initEncodeCallback()
	{
		try
		{
			// The encode callback is installed only on Android, and exceptions from it are
			// ignored.
			if (isAndroid()) setEncodeCallback();
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * 判断是否是Android平台
	 * @return true or false
	 */
	private static boolean isAndroid()
	{
		String jreVendor = System.getProperty("java.vm.vendor");
		if (jreVendor == null) return false;
		// Matches "android" anywhere in the vendor string, in any letter case.
		return jreVendor.toLowerCase().indexOf("android") != -1;
	}
	
}
