/*
 * Singleton ASN1Type for octet strings that accepts primitive and constructed forms with definite
 * or indefinite length. Decoding a constructed value joins the payloads of its nested segments in
 * order. Definite length reads those segments with this same type, and indefinite length uses a
 * choice of octet string or end-of-contents that stops at the marker. Matching walks the stream
 * without building objects: match and getMatchType read one segment's tag and length, and the two
 * internal helpers recurse through nested segments. They report through LongOutputParam both the
 * bytes consumed and the payload bytes. PrintableStringType reuses the static helpers.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OctetStringType extends ASN1Type 
{

	private static final OctetStringType value = new OctetStringType();
	
	private OctetStringType()
	{
		
	}
	
	/**
	 * 获得单例
	 * @return 返回单例
	 */
	public static OctetStringType getInstance()
	{
		return value;
	}

	@Override
	protected void encodeContent(OutputStream out, ASN1Object value)
			throws IOException, ASN1Exception {
		out.write(((OctetString)value).getValue());

	}

	@Override
	public boolean match(ASN1Object value) 
	{
		return value instanceof OctetString;
	}

	@Override
	protected ASN1Object decodeContent(boolean constructed, byte[] content)
			throws ASN1Exception 
	{
		if(!constructed)
		{
			return new OctetString(content);
		}
		else
		{
			return new OctetString(decodeConstructedContent(content));
		}
	}

	/**
	 * Reads complete elements one after another until the array is used up, decoding each against
	 * OctetStringType so that constructed segments recurse through decodeContent. Stream errors
	 * are reported as ASN1Exception.
	 */
	static byte[] decodeConstructedContent(byte[] content) throws ASN1Exception 
	{
		try
		{
			ByteArrayInputStream in = new ByteArrayInputStream(content);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while(in.available() > 0)
			{
				ASN1Object.LongOutputParam contentLength = new ASN1Object.LongOutputParam();
				ASN1Object value = ASN1Object.decode(in, OctetStringType.getInstance(), contentLength);
				if(value instanceof OctetString)
				{
					out.write(((OctetString)value).getValue());
				}
			}
			return out.toByteArray();
		}
		catch(IOException e)
		{
			throw new ASN1Exception("read content fail");
		}
	}

	@Override
	protected ASN1Object decodeIndefiniteFormContent(InputStream stream,
			ASN1Object.LongOutputParam decodeContentLength) throws IOException,
			ASN1Exception 
	{
		return new OctetString(decodeIndefiniteLengthFormContent(stream,decodeContentLength));
	}

	static byte[] decodeIndefiniteLengthFormContent(InputStream stream,
			ASN1Object.LongOutputParam decodeContentLength) throws IOException,
			ASN1Exception {
		// Each step accepts either another segment or the end-of-contents marker, and the loop
		// ends at the first value that is not an OctetString.
		ChoiceType choiceType = new ChoiceType();
		choiceType.add("octetString", OctetStringType.getInstance());
		choiceType.add("endofContents", EndofContentsType.getInstance());

		ASN1Object.LongOutputParam contentLength = new ASN1Object.LongOutputParam();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		long length = 0;
		
		while(true)
		{
			ASN1Object value = ASN1Object.decode(stream, choiceType, contentLength);
			
			// length sums the contentLength value from every decode call, including the call that
			// returns the marker, and is handed back through decodeContentLength.
			length += contentLength.value;
			
			if(value instanceof OctetString)
			{
				OctetString octetString = (OctetString)value;
				out.write(octetString.getValue());
			}
			else
			{
				break;
			}
		}
		
		decodeContentLength.value = length;
		return out.toByteArray();
	}

	@Override
	public boolean equals(Object obj) 
	{
		if(obj instanceof OctetStringType)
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
			InputStream in, long contentLength) throws IOException 
	{
		return internalMatchContent(bConstructed, bDefiniteFormLength, in, contentLength, new ASN1Object.LongOutputParam());
	}

	final static boolean internalMatchContent(boolean bConstructed, boolean bDefiniteFormLength,
			InputStream in, long contentLength,ASN1Object.LongOutputParam tagTotalLength) throws IOException 
	{
		// A primitive segment is skipped unread, and its length counts as its payload.
		if(!bConstructed)
		{
			in.skip(contentLength);
			tagTotalLength.value = contentLength;
			return true;
		}
		else
		{
			// Each nested segment's full size, header plus content, is subtracted from the
			// remaining length while payload sizes are added up; 9 bytes holding 04 03 xx xx xx
			// and 04 02 xx xx give 9-5-4 = 0 and a payload of 5.
			if(bDefiniteFormLength)//definite form length
			{
				ASN1Object.LongOutputParam decodedLength = new ASN1Object.LongOutputParam();
				long totalLength = 0;
				
				while(contentLength > 0)
				{
					ASN1Object.LongOutputParam length = new ASN1Object.LongOutputParam();
					if(!match(bConstructed,in,length,decodedLength))
					{
						return false;
					}

					contentLength -= length.value;
					totalLength += decodedLength.value;
				}

				// A nonzero value here means the last segment ran past the declared end, which
				// leaves contentLength negative.
				if(contentLength != 0)
				{
					return false;
				}
				
				tagTotalLength.value = totalLength;
				return true;

			}
			else
			{
				// Constructed content with indefinite length is refused on this path.
				return false;
			}
		}
	}

	@Override
	protected boolean matchIndefiniteFormContent(boolean bConstructed,
			InputStream in, ASN1Object.LongOutputParam contentLength) throws IOException 
	{
		return internalMatchIndefiniteFormContent(bConstructed, in, contentLength,new ASN1Object.LongOutputParam());
	}

	private static boolean match(boolean bConstructed,InputStream in,
			ASN1Object.LongOutputParam tagTotalLength,ASN1Object.LongOutputParam decodedContentLength) throws IOException
	{
		// The nested segment must carry universal tag 4. tagTotalLength collects its header bytes
		// plus, for definite length, its content length, and decodedContentLength receives the
		// payload size from the recursive check.
		tagTotalLength.value = 0;
		
		ASN1Object.LongOutputParam headerLength = new ASN1Object.LongOutputParam();
		ASN1Object.ASN1Tag tag = null;
		
		try 
		{
			tag = ASN1Object.decodeTag(in, headerLength);
		} 
		catch (ASN1Exception e) {
			return false;
		}
		
		tagTotalLength.value += headerLength.value;
		
		int tagClass = tag.tagClass;
		boolean isTagConstructed = tag.isConstructed;
		int tagNumber = tag.tagNumber;
		
		if(!(tagClass == 0 && tagNumber == 4 //OCTETSTRING
				))
		{
			return false;
		}

		long contentLength = 0;
		boolean bIndefiniteFormLength = false;

		try {
			contentLength = ASN1Object.decodeLength(in, headerLength);
		} 
		catch (ASN1Exception e)
		{
			return false;
		}
		
		tagTotalLength.value += headerLength.value;
		
		// decodeLength gives -1 for indefinite length, which is allowed only on a constructed
		// segment inside a constructed value.
		if(contentLength == -1)//不定形式长度
		{
			bIndefiniteFormLength = true;

			if(!isTagConstructed)
			{
				return false;
			}
		}
		else
		{
			tagTotalLength.value += contentLength;
		}
		
		if(bIndefiniteFormLength && !bConstructed)
		{
			return false;
		}

		if(bIndefiniteFormLength)
		{
			// For an indefinite segment, the bytes up to and including its end-of-contents marker
			// are added only when the check succeeds.
			boolean ret = internalMatchIndefiniteFormContent(bConstructed, in, headerLength, decodedContentLength);
			if(ret)
			{
				tagTotalLength.value += headerLength.value;
			}
			return ret;
		}
		else
		{
			return internalMatchContent(isTagConstructed, bConstructed, in, contentLength, decodedContentLength);
		}

	}

	final static boolean internalMatchIndefiniteFormContent(boolean bConstructed,
			InputStream in, ASN1Object.LongOutputParam tagTotalLength,ASN1Object.LongOutputParam decodedContentLength) throws IOException 
	{
		// Reads segments through getMatchType until the end-of-contents marker. Each segment's
		// full encoded size, marker included, is summed into tagTotalLength and its payload into
		// decodedContentLength; one bad segment fails the whole match.
		ASN1Object.LongOutputParam contentTotalLength = new ASN1Object.LongOutputParam();
		ASN1Object.LongOutputParam headerTotalLength = new ASN1Object.LongOutputParam();
		
		ASN1Object.LongOutputParam headerLength = new ASN1Object.LongOutputParam();
		ASN1Object.LongOutputParam contentLength = new ASN1Object.LongOutputParam();
		
		ASN1Type type;
		
		do
		{
			type = getMatchType(bConstructed,in,headerLength,contentLength);
			
			if(type == null)
			{
				return false;
			}
			
			headerTotalLength.value += headerLength.value;
			contentTotalLength.value += contentLength.value;
		}
		while(!(type instanceof EndofContentsType));
		
		tagTotalLength.value = headerTotalLength.value;
		decodedContentLength.value = contentTotalLength.value;
		
		return true;
	}

	private static ASN1Type getMatchType(boolean bConstructed,InputStream in,
			ASN1Object.LongOutputParam tagTotalLength,ASN1Object.LongOutputParam decodedContentLength) throws IOException
	{

		// Like match, but it also accepts the end-of-contents marker, a primitive tag 0 with zero
		// length. It returns EndofContentsType for that marker, OctetStringType for a valid tag 4
		// segment and null for anything else.
		tagTotalLength.value = 0;
		
		ASN1Object.LongOutputParam headerLength = new ASN1Object.LongOutputParam();
		ASN1Object.ASN1Tag tag = null;
		
		try 
		{
			tag = ASN1Object.decodeTag(in, headerLength);
		} 
		catch (ASN1Exception e) 
		{
			return null;
		}
		
		tagTotalLength.value += headerLength.value;
		
		int tagClass = tag.tagClass;
		boolean isTagConstructed = tag.isConstructed;
		int tagNumber = tag.tagNumber;
		
		// Only the universal class is accepted, for both the marker and the segments.
		if(tagClass != 0)
		{
			return null;
		}

		long contentLength = 0;
		boolean bIndefiniteFormLength = false;

		try {
			contentLength = ASN1Object.decodeLength(in, headerLength);
		} 
		catch (ASN1Exception e)
		{
			return null;
		}
		
		tagTotalLength.value += headerLength.value;

		if(tagNumber == 0)//0 is ENDOFCONTENTS
		{
			if(isTagConstructed)
			{
				return null;
			}
			
			if(contentLength != 0)
			{
				return null;
			}
			
			decodedContentLength.value = 0;
			return EndofContentsType.getInstance();
		}
		else if(tagNumber == 4)//4 is OCTETSTRING
		{
		}
		else
		{
			return null;
		}
		
		if(contentLength == -1)//不定形式长度
		{
			bIndefiniteFormLength = true;

			if(!isTagConstructed)
			{
				return null;
			}
		}
		else
		{
			tagTotalLength.value += contentLength;
		}
		
		if(bIndefiniteFormLength && !bConstructed)
		{
			return null;
		}

		if(bIndefiniteFormLength)
		{
			// A nested indefinite segment recurses into the same loop, and its size is added only
			// on success.
			boolean ret = internalMatchIndefiniteFormContent(bConstructed, in, headerLength, decodedContentLength);
			if(ret)
			{
				tagTotalLength.value += headerLength.value;
				return OctetStringType.getInstance();
			}
			else
			{
				return null;
			}
		}
		else
		{
			boolean ret = internalMatchContent(isTagConstructed, bConstructed, in, contentLength, decodedContentLength);
			if(ret)
			{
				return OctetStringType.getInstance();
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Octet strings may be primitive or constructed, so both length forms pass here and at
	 * matchConstructed; matchTag checks only class and number.
	 */
	@Override
	protected boolean matchLengthForm(boolean bConstructed) 
	{
		return true;
	}

	@Override
	protected boolean matchTag(int tagClass, boolean bConstructed,
			int tagNumber) 
	{
		if(tagClass == 0 && tagNumber == 4/*OctetString*/)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
