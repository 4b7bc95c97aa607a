package net.belrerix.pki;

import java.io.IOException;
import java.io.InputStream;

/**
 * A readable memory buffer. Normally it is created from a native buffer or an object of interface {@link java.io.InputStream},
 * and it should be freed by calling the method {@link net.belrerix.pki.MemoryInputStream#free} explicitly.
 * <p>
 * @see
 * <ul>
 * <li>{@link net.belrerix.pki.MemoryOutputStream}</li>
 * </ul>
 */
public class MemoryInputStream extends InputStream implements Freeable
{
	/**
	 * Native buffer handle owned by this stream. 0 means freed or not allocated.
	 */
	private long buffer = 0;

	/**
	 * Create a MemoryInputStream holding a copy of the given native buffer.
	 * @throws PkiException
	 * 
	 */
	public MemoryInputStream(long data) throws PkiException
	{		
		this.buffer = Util.dupBuffer(data);
		if(this.buffer == 0)
		{
			throw new PkiException("dupBuffer fail");
		}
	}
	
	MemoryInputStream(long data,int length) throws PkiException
	{
		this.buffer = Util.createBuffer(data,length);
		if(this.buffer == 0)
		{
			throw new PkiException("create buffer fail");
		}
	}

	/**
	 * Create a MemoryInputStream from the inputStream
	 * @param inputStream
	 * 
	 * @throws PkiException
	 * @throws IOException
	 */
	public MemoryInputStream(InputStream inputStream) throws PkiException, IOException
	{
		// Another MemoryInputStream is duplicated from its native buffer rather than consumed
		// through read.
		if(inputStream instanceof MemoryInputStream)
		{
			MemoryInputStream memoryInputStream = (MemoryInputStream)inputStream;
			this.buffer = Util.dupBuffer(memoryInputStream.buffer());
			if(this.buffer == 0)
			{
				throw new PkiException("dupBuffer fail");
			}
			return;
		}

		// Copies the source in 8 KiB chunks until read returns -1. Only readcount bytes of each
		// chunk are written.
		final int bufferSize = 8 * 1024;
		byte[] buffer = new byte[bufferSize];
		this.buffer = Util.newBuffer();
		if(this.buffer == 0)
		{
			throw new PkiException("alloc buffer fail");
		}
		try
		{
			while(true)
			{
				int readcount = inputStream.read(buffer);
				if(readcount == -1) break;
				Util.writeDataToBuffer(this.buffer,buffer,0,readcount);
			}
		}
		catch(PkiException e)
		{
			// The partly filled buffer is freed before rethrowing.
			Util.freeBuffer(this.buffer);
			throw e;
		}
		catch(IOException e)
		{
			Util.freeBuffer(this.buffer);
			throw e;
		}
	}

	public void free()
	{
		if(this.buffer != 0)
		{
			Util.freeBuffer(this.buffer);
			this.buffer = 0;
		}
	}

	public int read() throws IOException
	{
		byte[] a = new byte[1];
		int length = Util.readDataFromBuffer(this.buffer,a,0,1);
		if(length == -1) return -1;
		// Masked to 0..255 so a 0xFF byte is not mistaken for the -1 end marker.
		return a[0] & 0xFF;
	}

	public int read(byte[] output,int offset,int length) throws IOException
	{
		// Only a negative length is rejected here. offset is passed through unchecked.
		if(length < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		int len = Util.readDataFromBuffer(this.buffer,output,offset,length);
		return len;
	}

	public void close() throws IOException
	{
		free();
	}

	public int available() throws IOException
	{
		return Util.getAvailableLengthFromBuffer(this.buffer);
	}

	public long skip(long n) throws IOException
	{
		if(n == 0) return 0;
		// Counts outside int range skip nothing and return 0, e.g. skip(3000000000L) returns 0.
		if(n >= Integer.MAX_VALUE) return 0;
		if(n <= Integer.MIN_VALUE) return 0;
		return Util.skipLengthFromBuffer(this.buffer,(int)n);
	}

	public long buffer()
	{
		return buffer;
	}

	public boolean markSupported()
	{
		// mark and reset are not available on this stream.
		return false;
	}
}
