/**
 * Keeps a byte buffer whose first 4 bytes hold a checksum of the bytes after them, up to
 * validLength, and stores it as one record through RecordStoreHelper. Type 0 reads: it sizes
 * itself from the stored record, loads it, and sets valid when the checksum matches. Types 1 and 2
 * write into a new buffer of size plus header, and close writes the checksum and saves the first
 * validLength bytes. Ints are big-endian and pos is the shared cursor for reads and writes.
 */
public final class RecordStream extends RecordBase
{
	public byte[] buffer;
	public int size;
	public int pos;
	public int maxLength;
	public ShortString storeName;

	public byte type;

	public int validLength;

	public boolean valid;
	
	public byte[] scratch = new byte[4];

	public final int readInt()
	{
	    // Big-endian: bytes 00 00 01 02 read as 258.
	    int result = (((buffer[pos] & 0xFF) << 24) |
		       ((buffer[pos + 1] & 0xFF) << 16) |
		       ((buffer[pos + 2] & 0xFF) << 8) |
		       (buffer[pos + 3] & 0xFF));
	    pos += 4;
	    return result;
	}

	public final void writeInt(int val)
	{
		byte[] bytes = scratch;
		bytes[0] = (byte)(0xFF & (val >> 24));
		bytes[1] = (byte)(0xFF & (val >> 16));
		bytes[2] = (byte)(0xFF & (val >> 8));
		bytes[3] = (byte)(0xFF & val);
		writeBytes(bytes, 4);		
	}

	public final int readBytes(byte[] dst, int size)
	{
		System.arraycopy(buffer, pos, dst, 0, size);
		pos += size;
		return size;
	}

	public final int writeBytes(byte[] src, int size)
	{
		System.arraycopy(src, 0, buffer, pos, size);
		pos += size;
		// validLength only grows, so rewriting the header at position 0 does not shorten the saved
		// data.
		if (pos > validLength)
		{
			validLength = pos;
			maxLength = validLength;
		}
		return size;
	}

	public static boolean exists(ShortString path)
	{
		return RecordStoreHelper.exists(path);
	}

	public final void close()
	{
		if (type != 0)
		{
			// The checksum goes in before saving, over the bytes the save writes.
			writeChecksum();
			RecordStoreHelper.saveRecord(storeName, buffer, validLength);
		}
		buffer = null;
		storeName = null;
	}

	private int loadFromStore()
	{
		int result;
		buffer = RecordStoreHelper.loadRecord(storeName);
		if (buffer == null)
		{
			result = -1;
		}
		else
		{
			size = buffer.length;
			maxLength = size;
			result = size;
			validLength = size;
			// Reading starts after the header.
			pos = headerLength();
		}
		return result;
	}

	private void initFromType()
	{				
		// maxLength starts at -1; if the store has no record of positive size it stays -1, no
		// buffer is made and the stream is invalid.
		readLength();

		size = maxLength;
		if (size > 0)
		{
			buffer = new byte[size];
		}
		// loadFromStore replaces the buffer made above with the stored array.
		if (buffer == null || loadFromStore() == -1)
		{
			valid = false;
		}
		else
		{
			valid = verifyChecksum();
		}
	}

	private int readLength()
	{
		if (maxLength < 0)
		{
			final int recordSize = RecordStoreHelper.recordSize(storeName);
			if (recordSize > 0)
			{
				maxLength = recordSize;
			}
		}
		return maxLength;
	}

	private boolean verifyChecksum()
	{
		// A record no longer than the header never checks as valid.
		if (maxLength > headerLength())
		{
			final int dataLength = validLength - headerLength();
			final int sum = (int)Checksum.compute(buffer, 
					headerLength(), dataLength);
			// The stored sum is read from position 0, then pos goes back to the first data byte.
			pos = 0;
			final int storedSum = readInt();
			pos = headerLength();
			if (sum == storedSum)
			{
				return true;
			}
		}
		return false;
	}

	private void writeChecksum()
	{
		final int sum = (int)Checksum.compute(buffer, headerLength(), validLength - headerLength());
		pos = 0;
		writeInt(sum);
	}

	private static int headerSize()
	{
		return 4;
	}

	private RecordStream(ShortString path, byte type, int size, boolean formatted)
	{
		this.type = type;
		maxLength = -1;
		this.storeName = new ShortString(path);
		switch (this.type)
		{
		case 0:			
			initFromType();
			break;

		case 1:
		case 2:
			final int headLen = headerLength();
			// size 100 gives a 104-byte buffer with writing starting at 4.
			this.size = size + headLen;
			buffer = new byte[this.size];
			maxLength = headLen;
			pos = headLen;
			validLength = headLen;
			valid = true;
			break;
		}
	}

	private int headerLength()
	{
		return headerSize();
	}

	public RecordStream(ShortString path, byte type, int size)
	{
		this(path, type, size, true);
	}
}
