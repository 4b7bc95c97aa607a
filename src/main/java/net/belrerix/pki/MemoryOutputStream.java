package net.belrerix.pki;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A writable memory buffer. It should be freed by calling the method {@link net.belrerix.pki.MemoryOutputStream#free} explicitly,
 * or turned into a {@link net.belrerix.pki.MemoryInputStream} by {@link #toInputStream}.
 * <p>
 * @see
 * <ul>
 * <li>{@link net.belrerix.pki.MemoryInputStream}</li>
 * </ul>
 */
public class MemoryOutputStream extends OutputStream implements Freeable
{
	/**
	 * Native buffer handle owned by this stream. 0 after free or toInputStream.
	 */
	private long buffer = 0;

	/**
	 * Create a new memory stream to process incoming byte data
	 * @throws PkiException
	 */
	public MemoryOutputStream() throws PkiException
	{
		this.buffer = Util.newBuffer();
		if(this.buffer == 0)
		{
			throw new PkiException("new buffer fail");
		}
	}

	/**
	 * Adopts the handle without checking it. free and close release it, so the caller must not.
	 */
	MemoryOutputStream(long buffer) throws PkiException
	{
		this.buffer = buffer;
	}

	public void free()
	{
		if(this.buffer != 0)
		{
			Util.freeBuffer(this.buffer);
			this.buffer = 0;
		}
	}

	/**
	 * Nothing to flush because every write goes straight into the native buffer.
	 */
	public void flush() throws IOException
	{
	}

	public void write(byte[] input,int offset,int length) throws IOException
	{
		try
		{
			Util.writeDataToBuffer(buffer,input,offset,length);
		}
		catch(PkiException e)
		{
			// Rethrown as IOException to satisfy OutputStream, without keeping the cause.
			throw new IOException("writeDataToBuffer fail");
		}
	}

	public void write(int oneByte) throws IOException
	{
		byte[] a = new byte[1];
		// Only the low 8 bits are written, e.g. 0x1FF writes 0xFF.
		a[0] = (byte)(oneByte & 0x000000FF);
		write(a,0,1);
	}

	public void close() throws IOException
	{
		free();
	}

	public long buffer()
	{
		// The handle stays owned by this stream. Freeing it elsewhere leaves this stream pointing
		// at freed memory.
		return this.buffer;
	}

	/**
	 * Free this stream and create an MemoryInputStream from it. This instance should be discarded after creating the inputstream.
	 * 
	 */
	public MemoryInputStream toInputStream() throws PkiException
	{
		// The input stream is created before this buffer is freed. If creation throws, this stream
		// still holds its data.
		MemoryInputStream memoryInputStream = new MemoryInputStream(this.buffer);
		Util.freeBuffer(this.buffer);
		// Zeroed so a later free or close does nothing.
		this.buffer = 0;
		return memoryInputStream;
	}
}
