/*
 * Holds a PrintableString as both bytes and text. Built from a String, each character is checked
 * against the allowed set and stored as one byte, and an invalid character throws. Built from
 * decoded content, the bytes are kept as given and read as UTF-8; if the text has a disallowed
 * character, str is left null, so getString throws while getValue still returns the raw bytes.
 * Equality compares the bytes.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.UnsupportedEncodingException;

public final class PrintableString extends ASN1Object 
{
	/**
	 * ASN1Type
	 */
	private ASN1Type type;
	
	/**
	 * PrintableString字符
	 */
	private byte[] value;
	
	/**
	 * PrintableString字符串形式
	 */
	private String str;
	
	/**
	 * 构造方法
	 * @param str 将str构造成PrintableString
	 * @throws ASN1Exception 如果字符不合法，则抛此异常
	 */
	public PrintableString(String str) throws ASN1Exception
	{
		init(str,PrintableStringType.getInstance());
	}
	
	private void init(String str,ASN1Type asn1type) throws ASN1Exception
	{
		this.str = str;
		
		char[] chars = str.toCharArray();
		
		value = new byte[chars.length];
		
		for(int i = 0;i < chars.length;i++)
		{
			if(!isPrintableChar(chars[i]))
			{
				throw new ASN1Exception("bad PrintableString");
			}
			else
			{
				// Every allowed character is below 0x80, so the cast keeps its value.
				value[i] = (byte)chars[i];
			}
		}
		
		type = asn1type;
	}

	PrintableString(byte[] content) throws ASN1Exception
	{
		value = content;//今后不准修改content的值
		type = PrintableStringType.getInstance();
		try 
		{
			// Malformed UTF-8 decodes to replacement characters, which are outside the allowed
			// set, so such content also ends with str null.
			str = new String(value,"UTF-8");

		} 
		catch (UnsupportedEncodingException e) 
		{
			str = null;
			return;
		}
		
		if(!isValid(str))
		{
			str = null;
		}
	}
	/**
	 * 判断一个字符串是不是PrintableString合法的字符串
	 * @param str 要判断的字符串
	 * @return 返回true说明str是合法的PrintableString，否则不合法 
	 */
	public static boolean isValid(String str)
	{
		char[] chars = str.toCharArray();
		
		for(int i = 0;i < chars.length;i++)
		{
			if(!isPrintableChar(chars[i]))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * c是否是A-Z a-z 0-9空格'()+,-./:=?的范围内
	 * @param c 要判断的字符
	 * @return 返回true说明c是PrintableString合法的字符
	 */
	private static boolean isPrintableChar(char c)
	{
		// Allowed: ASCII letters, digits, space and the punctuation in the switch; anything else,
		// such as '*', '@' or '&', is rejected.
		if(c >= 'a' && c <= 'z')
		{
			return true;
		}
		else if(c >= 'A' && c <= 'Z')
		{
			return true;
		}
		else if(c >= '0' && c <= '9')
		{
			return true;
		}
		else
		{
			switch(c)
			{
			case ' ':
			case '\'':
			case '(':
			case ')':
			case '+':
			case ',':
			case '-':
			case '.':
			case '/':
			case ':':
			case '=':
			case '?':
				return true;
			default:
				break;
			}
		}
		return false;
	}
	
	@Override
	public long getContentLength() 
	{
		return value.length;
	}
	
	@Override
	public ASN1Type getASN1Type() 
	{
		return type;
	}
	
	/**
	 * 取PrintableString字符的字节表示形式
	 * @return 返回PrintableString字符的字节表示形式
	 */
	public byte[] getValue()
	{
		return value;
	}
	
	/**
	 * 取PrintableString字符的字符串表示形式
	 * @return 返回PrintableString字符的字符串表示形式
	 * @throws ASN1Exception 如果为不合法字符串，则抛此异常
	 */
	public String getString() throws ASN1Exception
	{
		// null marks content whose text failed the check at decode time.
		if(str == null)
		{
			throw new ASN1Exception("bad PrintableString");
		}
		else
		{
			return str;
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof PrintableString == false)
		{
			return false;
		}
		
		PrintableString that = (PrintableString)obj;
		
		// The comparison is byte by byte, so an object built from a string equals one built from
		// content with the same bytes.
		int len = value.length;
		
		byte[] thatValue = that.getValue();
		
		if(len != thatValue.length)
		{
			return false;
		}
		
		int i = 0;
		
		for(i = 0;i < len;i++)
		{
			if(thatValue[i] != value[i])
			{
				return false;
			}
		}
		
		return true;
	}

	@Override
	public int getTagClass() {
		return 0;
	}

	@Override
	public int getTagNumber() {
		return 0x13;//PrintableString的id
	}

	@Override
	public boolean isConstructed() {
		return false;
	}

	@Override
	public boolean isIndefiniteFormLength() {
		return false;
	}
}
