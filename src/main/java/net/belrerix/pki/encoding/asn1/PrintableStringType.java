/*
 * Singleton ASN1Type for PrintableString that accepts primitive and constructed forms with either
 * length form. Constructed and indefinite-length content is gathered through OctetStringType's
 * static helpers, so segments inside it must be universal tag 4 octet strings. The joined bytes
 * then become a PrintableString whose characters are checked only when it is built from content.
 * Matching also reuses the octet-string checks and never looks at characters.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PrintableStringType extends ASN1Type 
{
	private static final PrintableStringType value = new PrintableStringType();
	
	private PrintableStringType()
	{
		
	}
	
	/**
	 * 获得单例
	 * @return 返回单例
	 */
	public static PrintableStringType getInstance()
	{
		return value;
	}

	@Override
	protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception 
	{
		out.write(((PrintableString)value).getValue());
	}

	@Override
	public boolean match(ASN1Object value) 
	{
		return value instanceof PrintableString;
	}

	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] content)
			throws ASN1Exception 
	{
		if(!constructed)
		{
			return new PrintableString(content);
		}
		else
		{
			// Segments are joined before any character check, so validity is judged on the
			// combined bytes.
			return new PrintableString(OctetStringType.decodeConstructedContent(content));
		}
	}

	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream in,
			ASN1Object.LongOutputParam decodeContentLength) throws IOException,
			ASN1Exception 
	{
		return new PrintableString(OctetStringType.decodeIndefiniteLengthFormContent(in, decodeContentLength));
	}

	@Override
	public boolean equals(Object obj) 
	{
		if(obj instanceof PrintableStringType)
		{
			return true;
		}
		return false;
	}

	@Override
	protected boolean matchConstructed(boolean bConstructed) 
	{
		return true;
	}

	@Override
	protected boolean matchContent(boolean bConstructed, boolean bDefiniteFormLength,
			InputStream in, long contentLength) throws IOException {
		return OctetStringType.internalMatchContent(bConstructed, bDefiniteFormLength, in, contentLength, new ASN1Object.LongOutputParam());
	}

	@Override
	protected boolean matchIndefiniteFormContent(boolean bConstructed,
			InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException {
		return OctetStringType.internalMatchIndefiniteFormContent(bConstructed, in, contentLength,new ASN1Object.LongOutputParam());
	}

	@Override
	protected boolean matchLengthForm(boolean bConstructed) 
	{
		return true;
	}

	@Override
	protected boolean matchTag(int tagClass, boolean bConstructed,
			int tagNumber) 
	{
		// Universal tag 19 matches in either form.
		if(tagClass == 0 && tagNumber == 19/*PrintableString*/)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
