/*
 * Converts object identifiers between dotted decimal text and ASN.1 content bytes, checks the
 * first two arcs, and keeps both forms. Text input passes through toList into init(ArrayList),
 * which validates the arcs, builds the string and calls getEncode, whose buffer is sized by
 * getLength. Byte input is split into base-128 items by getOidItemEndPos and getOidItemValue. The
 * first item is then split back into two arcs, and the list goes through the same init. Equality
 * and hash use only the dotted string, so the text path and the byte path give equal objects for
 * the same identifier.
 */
package net.belrerix.pki.encoding.asn1;

import java.util.ArrayList;

/**
 * ASN.1对象标识符类。此类用于处理ASN.1标识符类型。
 *
 */
public final class ObjectIdentifier extends ASN1Object
{
	/**
	 * ASN1Type
	 */
	private ASN1Type type;
	
	/**
	 * ObjectIdentifier的字符串字形<br/>
	 * 
	 */
	private String oidString;
	
	/**
	 * ObjectIdentifier编码后的内容
	 */
	private byte[] value;
	
	/**
	 * 构造方法
	 * @param oidString oid字符串表示形式
	 * @throws ASN1Exception 如果oid字符串格式不正确，则抛出异常
	 */
	public ObjectIdentifier(String oidString) throws ASN1Exception
	{
		init(oidString);
		this.type = ObjectIdentifierType.getInstance();
	}
	
	/**
	 * 构造方法
	 * @param oidString oid字符串表示形式
	 * @param asn1type 指定对该ObjectIdentifier对象的解释类型
	 * @throws ASN1Exception 如果oid字符串格式不正确，或与asn1type不匹配，则抛出异常
	 */
	public ObjectIdentifier(String oidString,ASN1Type asn1type) throws ASN1Exception
	{
		// init runs before the match check, so asn1type.match sees an object whose string and
		// bytes are already filled in.
		init(oidString);
		this.type = asn1type;

		if(!asn1type.match(this))
		{
			throw new ASN1Exception("ASN1 Type Mismatch");
		}
	}

	/**
	 * 根据oid的字符串形式进行初始化
	 * @param oidString oid的字符串表示形式
	 * @throws ASN1Exception 如果oid字符串格式不正确，则抛出此异常
	 */
	private void init(String oidString) throws ASN1Exception
	{
		init(toList(oidString));
	}


	/**
	 * 构造方法
	 * @param content Object Identifier的内容，就是对象标识符的值部分
	 * @throws ASN1Exception 编码内容有错误 
	 */

	ObjectIdentifier(byte[] content) throws ASN1Exception
	{
		// Content is a run of subidentifiers of 7 bits per byte, and a byte with its top bit clear
		// ends one; e.g. 2A 86 48 gives items 42 and 840.
		ArrayList<Long> oidItems = new ArrayList<Long>();

		int pos = 0;

		// An empty array makes getOidItemEndPos return -1, so empty content is rejected here.
		int endPos = getOidItemEndPos(content,pos);

		if(endPos < 0)
		{
			throw new ASN1Exception("bad ObjectIdentifier encode");
		}

		long first = getOidItemValue(content,pos,endPos);

		if(first < 0)
		{
			throw new ASN1Exception("bad ObjectIdentifier encode");
		}


		// The first subidentifier packs two arcs as first*40+second: below 40 means arc 0, below
		// 80 arc 1, and anything larger arc 2 with the rest as the second arc; e.g. 42 becomes 1.2
		// and 100 becomes 2.20.
		if(first < 40)
		{
			oidItems.add(new Long(0));
			oidItems.add(new Long(first));
		}
		else if(first < 80)
		{
			oidItems.add(new Long(1));
			oidItems.add(new Long(first - 40));
		}
		else
		{
			oidItems.add(new Long(2));
			oidItems.add(new Long(first - 80));
		}

		// A final byte that still has its top bit set leaves no end position, so the loop throws
		// instead of returning a partial item.
		pos = endPos + 1;

		while(pos < content.length)
		{
			endPos = getOidItemEndPos(content,pos);
			if(endPos < 0)
			{
				throw new ASN1Exception("bad ObjectIdentifier encode");
			}

			long item = getOidItemValue(content,pos,endPos);

			if(item < 0)
			{
				throw new ASN1Exception("bad ObjectIdentifier encode");
			}

			pos = endPos + 1;

			oidItems.add(new Long(item));
		}

		// init re-encodes the arcs, so value is rebuilt rather than kept from content; e.g. a
		// padded item 80 01 is stored as 01.
		init(oidItems);
		this.type = ObjectIdentifierType.getInstance();
	}

	/**
	 * 取得oid的一个单项的结束位置.
	 *
	 * @param content 从ASN.1结构中获取的oid的内容
	 * @param offset 起始偏移
	 * @return oid一个单项的结束偏移，若返回-1，说明内容格式有错误
	 */
	private int getOidItemEndPos(byte[] content,int offset)
	{
		// Returns the index of the first byte at or after offset whose top bit is clear, e.g.
		// index 1 for 86 48 starting at 0.
		for(int i = offset;i < content.length;i++)
		{
			if( (content[i] & 0x80) == 0)
			{
				return i;
			}
		}

		//若能循环出来，则说明编码无法结束
		return -1;
	}
	
	/**
	 * 取oid单项的值
	 * @param content 从ASN.1结构中获取的oid的内容
	 * @param startPos 单项的起始位置
	 * @param endPos 单项的结束位置
	 * @return 返回单项的值，若返回-1，说明内容有错误
	 */

	private long getOidItemValue(byte[] content,int startPos,int endPos)
	{
		long value = 0;
		
		long mask = 0x7F; //0111 1111
		
		for(int i = startPos;i <= endPos;i++)
		{
			// Big-endian base 128: each byte shifts the total left 7 bits and adds its low 7 bits,
			// so 86 48 gives 6*128+72 = 840.
			value <<= 7;
			value |= content[i] & mask;

			// Stopping once the value passes 56 bits keeps the next 7-bit shift within a long; -1
			// then marks the item as too large.
			if(value > 0xFFFFFFFFFFFFFFL)
			{
				return -1;
			}
		}
		return value;
	}
	
	/**
	 * 将字符串表示的oid转换成数字数组
	 * @param oidString oid的字符串表示形式
	 * @return oid的数字形式
	 * @throws ASN1Exception 当oid的字符串表示格式不正确时抛出此异常
	 */

	private ArrayList<Long> toList(String oidString) throws ASN1Exception
	{
		try
		{
			// Only digits and dots pass, so signs and spaces are rejected; empty items such as "",
			// ".1" or "1..2" and values too large for a long make Long.parseLong throw, which
			// becomes ASN1Exception.
			char[] chars = oidString.toCharArray();

			ArrayList<Long> list = new ArrayList<Long>();

			int iFirst = 0;
			
			for(int i = 0;i < chars.length;i++)
			{
				if(chars[i] == '.')
				{
					if(i == chars.length - 1)
					{
						throw new ASN1Exception("bad ObjectIdentifier " + oidString);
					}
					
					String item = new String(chars,iFirst,i - iFirst);
					
					long value = Long.parseLong(item);
					
					list.add(new Long(value));
					
					iFirst = i + 1;
				}
				else if(chars[i] >= '0' && chars[i] <= '9')
				{
					continue;
				}
				else
				{
					throw new ASN1Exception("bad ObjectIdentifier " + oidString);
				}
			}
			
			// The last item has no dot after it, so it is parsed after the loop; "1.2.840" yields
			// 1, 2 and 840.
			String item = new String(chars,iFirst,chars.length - iFirst);
			
			long value = Long.parseLong(item);
			
			list.add(new Long(value));
			
			return list;
		}
		catch(NumberFormatException e)
		{
			throw new ASN1Exception("bad ObjectIdentifier " + oidString);
		}
	}
	
	/**
	 * 将数字表示的oid转换成字符串
	 * @param oidItems 数字形式表示的oid
	 * @return oid的字符串表示形式
	 */

	private String toString(ArrayList<Long> oidItems)
	{
		String value = "";
		int i = 0;
		
		for(i = 0;i < oidItems.size() - 1;i++)
		{
			value += oidItems.get(i).toString();
			value += ".";
		}
			
		value += oidItems.get(i).toString();
		
		return value;
	}
	
	/**
	 * 根据oid的数字形式进行初始化
	 * @param oidItems oid的数字形式数组
	 * @throws ASN1Exception 如果oid形式值不合法，则抛出此异常
	 */
	private void init(ArrayList<Long> oidItems) throws ASN1Exception
	{
		// Needs at least two arcs and a first arc of 0 to 2; the second arc is limited to 39 only
		// under arcs 0 and 1.
		if(oidItems.size() < 2)
		{
			throw new ASN1Exception("ObjectIdentifier's item count is less 2");
		}
		
		long first = oidItems.get(0).longValue();
		long second = oidItems.get(1).longValue();
		
		if(first > 2)
		{
			throw new ASN1Exception("ObjectIdentifier's first item is bigger 1");
		}
		
		if( (first == 0 || first == 1) && second > 39)
		{
			throw new ASN1Exception("bad ObjectIdentifier's second item");
		}

		this.oidString = toString(oidItems);

		this.value = getEncode(oidItems);
		
	}
	
	/**
	 * 取oid经ASN.1编码后的值
	 * @param oidItems oid的数字形式
	 * @return oid经ASN.1编码后的值
	 */
	private static byte[] getEncode(ArrayList<Long> oidItems)
	{
		// encode returns how many bytes it wrote, which advances pos through a buffer sized by
		// getLength; 1.2.840 becomes 42 and 840, written as 2A 86 48.
		byte[] content = new byte[getLength(oidItems)];
		
		int pos = 0;
		
		pos += encode(content,pos,oidItems.get(0) * 40 + oidItems.get(1));

		int i;
		
		for(i = 2;i < oidItems.size();i++)
		{
			pos += encode(content,pos,oidItems.get(i));
		}
		
		return content;
	}
	
	/**
	 * 取oid经ASN.1编码后的长度
	 * @param oidItems oid数字形式
	 * @return oid经ASN.1编码后的长度
	 */
	private static int getLength(ArrayList<Long> oidItems)
	{
		int size = 0;
		
		size = getSubidentifierLength(oidItems.get(0) * 40 + oidItems.get(1));
		
		for(int i = 2;i < oidItems.size();i++)
		{
			size += getSubidentifierLength(oidItems.get(i));
		}
		
		return size;
	}
	
	/**
	 * 将数字形式的oid进行ASN.1编码
	 * @param buf 保存编码结果的缓存
	 * @param offset 编码结果保存在缓存中的偏移位置
	 * @param value 编码的值 
	 * @return 编码的长度
	 */
	private static int encode(byte[] buf,int offset,long value)
	{
		// Zero still takes one byte. Otherwise bytes are filled from the end backwards: the last
		// gets the low 7 bits with the top bit clear, and earlier ones get the top bit set, so 840
		// becomes 86 48.
		if(value == 0)
		{
			buf[offset] = 0;
			return 1;
		}
		else
		{
			int size = getSubidentifierLength(value);
			
			int i = 1;
			
			while(value != 0)
			{
				if(i == 1)
				{
					buf[offset + size - i] = (byte)(value & 0x7F);
				}
				else
				{
					buf[offset + size - i] = (byte)( (value & 0x7F) | 0x80);
				}
				
				value >>>= 7;
				i++;
			}

			return size;
		}
	}
	
	public String getString()
	{
		return oidString;
	}

	byte[] getValue() 
	{
		return value;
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
	 * Only the dotted strings are compared, so the ASN1Type given at construction plays no part.
	 */
	@Override
	public boolean equals(Object object)
	{
		if(object instanceof ObjectIdentifier == false)
		{
			return false;
		}
		ObjectIdentifier that = (ObjectIdentifier)object;
		return that.getString().equals(getString());
	}

	@Override
	public int hashCode()
	{
		return getString().hashCode();
	}
	
	/**
	 * 取一个数字的编码长度
	 * @param value 要编码的数字
	 * @return 编码所需的字节数
	 */
	private static int getSubidentifierLength(long value)
	{
		// Counts 7-bit groups, so 127 needs 1 byte and 128 needs 2; zero is given 1 to agree with
		// encode.
		if(value == 0)
		{
			return 1;
		}
		
		int length = 0;

		while(value != 0)
		{
			length++;
			value >>>= 7;
		}
		
		return length;
	}

	@Override
	public int getTagClass() {
		return 0;
	}

	@Override
	public int getTagNumber() {
		return 6;//Object Identifier' id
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
