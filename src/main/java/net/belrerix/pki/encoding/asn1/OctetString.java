package net.belrerix.pki.encoding.asn1;

/**
 * Universal tag 4, always reported as primitive with a definite length. Constructed input is
 * flattened into one array when decoded.
 */
public final class OctetString extends ASN1Object 
{
	/**
	 * ASN1Type
	 */
	private ASN1Type type;

	/**
	 * octet string内容
	 */
	private byte[] octs;

	/**
	 * 构造方法
	 * @param value 字节数组
	 * @param offset 字节数据的起始偏移
	 * @param length 字节数据的字节个数
	 */
	public OctetString(byte[] value,int offset,int length)
	{
		// Copies the range, so later changes to value do not affect this object.
		super();
		this.octs = new byte[length];
		System.arraycopy(value, offset, octs, 0, length);
		this.type = OctetStringType.getInstance();
	}
	
	/**
	 * 构造方法
	 * @param value 字节数组
	 */
	public OctetString(byte[] value)
	{
		// Stores the caller's array itself, so later changes to it show through getValue and
		// encoding.
		this.octs = value;
		this.type = OctetStringType.getInstance();
	}
	
	/**
	 * 构造方法
	 * @param value 字节数组
	 * @param offset 字节数据的起始偏移
	 * @param length 字节数据的字节个数
	 * @param asn1type 指定对该OctetString对象的解释类型
	 * @throws ASN1Exception 如果字节数据内容与ASN1Type类型不匹配，则抛出此异常
	 */
	public OctetString(byte[] value,int offset,int length,ASN1Type asn1type) throws ASN1Exception
	{
		super();

		if(!asn1type.match(this))
		{
			throw new ASN1Exception("ASN1 Type Mismatch");
		}

		this.octs = new byte[length];
		System.arraycopy(value, offset, octs, 0, length);
		this.type = asn1type;
	}

	/**
	 * 构造方法
	 * @param value 字节数组
	 * @param asn1type 指定对该OctetString对象的解释类型
	 * @throws ASN1Exception 如果字节数据内容与ASN1Type类型不匹配，则抛出此异常
	 */
	public OctetString(byte[] value,ASN1Type asn1type) throws ASN1Exception
	{
		super();

		this.type = asn1type;
		// type and octs are set before match, so the type sees a complete object.
		this.octs = value;

		if(!asn1type.match(this))
		{
			throw new ASN1Exception("ASN1 Type Mismatch");
		}

	}
	
	@Override
	public long getContentLength() 
	{
		return octs.length;
	}
	
	@Override
	public ASN1Type getASN1Type() 
	{
		return type;
	}

	/**
	 * 取字节数组
	 * @return 字节数组
	 */
	public byte[] getValue() 
	{
		return octs;
	}
	
	/**
	 * Compares bytes only; the ASN1Type is not compared.
	 */
	@Override
	public boolean equals(Object object)
	{
		if(object instanceof OctetString == false)
		{
			return false;
		}

		OctetString that = (OctetString)object;

		int len = octs.length;

		byte[] octsOther = that.getValue();

		if(len != octsOther.length)
		{
			return false;
		}

		int i;
		for(i = 0;i < len;i++)
		{
			if(octsOther[i] != octs[i])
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
		return 4;//OCTETSTRING之id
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
