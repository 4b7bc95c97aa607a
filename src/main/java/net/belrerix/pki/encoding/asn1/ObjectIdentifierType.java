/*
 * Singleton ASN1Type for object identifiers that accepts only primitive, definite-length,
 * universal tag 6 elements. Encoding writes the identifier's stored content bytes, and decoding
 * builds an ObjectIdentifier from the content bytes. matchContent tests a stream by reading the
 * content and trying to parse it, so a match means the bytes form a valid identifier.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectIdentifierType extends ASN1Type
{
	private static final ObjectIdentifierType value = new ObjectIdentifierType();
	
	private ObjectIdentifierType()
	{
		
	}
	
	/**
	 * 获得单例
	 * @return 返回单例
	 */
	public static ObjectIdentifierType getInstance()
	{
		return value;
	}

	@Override
	protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception 
	{
		out.write(((ObjectIdentifier)value).getValue());
	}

	@Override
	public boolean match(ASN1Object value) 
	{
		if(value instanceof ObjectIdentifier)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] content)
			throws ASN1Exception 
	{
		if(constructed)
		{
			throw new ASN1Exception("ObjectIdentifier must be primitive");
		}
		
		return new ObjectIdentifier(content);
	}

	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in,
			ASN1Object.LongOutputParam decodeContentLength) throws IOException,
			ASN1Exception 
	{
		throw new ASN1Exception("ObjectIdentifier does not support indefinite form length");
	}

	@Override
	public boolean equals(Object obj) 
	{
		if(obj instanceof ObjectIdentifierType)
		{
			return true;
		}
		return false;
	}

	@Override
	protected boolean matchConstructed(boolean bConstructed) 
	{
		return !bConstructed;
	}

	@Override
	protected boolean matchContent(boolean bConstructed, boolean bDefiniteFormLength,
			InputStream in, long contentLength) throws IOException {
		if(bConstructed)
		{
			return false;
		}

		// An identifier needs at least one subidentifier, so empty content never matches, and
		// lengths above Integer.MAX_VALUE cannot fit in one array.
		if(contentLength == 0)
		{
			return false;
		}

		if(contentLength > java.lang.Integer.MAX_VALUE)
		{
			return false;
		}

		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// Reading in chunks of at most 4096 bytes bounds the buffer regardless of the declared
		// length; a shorter final chunk gets its own array so that only n bytes are read.
		byte[] chunk = new byte[(int)Math.min(contentLength, 4096)];
		long remaining = contentLength;
		
		try 
		{
			while(remaining > 0)
			{
				int n = (int)Math.min(remaining, chunk.length);
				byte[] part = (n == chunk.length) ? chunk : new byte[n];
				ASN1Object.readFull(in, part);
				content.write(part, 0, n);
				remaining -= n;
			}
			// The parsed object is thrown away; all that matters is whether construction raises
			// ASN1Exception.
			new ObjectIdentifier(content.toByteArray());
			return true;
		} 
		catch (ASN1Exception e) 
		{
			return false;
		}
	}

	@Override
	protected boolean matchIndefiniteFormContent(boolean bConstructed,
			InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException 
	{
		return false;
	}

	@Override
	protected boolean matchLengthForm(boolean bConstructed) 
	{
		return !bConstructed;
	}

	@Override
	protected boolean matchTag(int tagClass, boolean bConstructed,
			int tagNumber) 
	{
		if(tagClass == 0 
			&& !bConstructed && tagNumber == 6/*ObjectIdentifier*/)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
