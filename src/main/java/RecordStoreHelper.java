import javax.microedition.rms.RecordStore;

/**
 * Wraps MIDP record stores, reading the record with the highest ID and saving by deleting the
 * store and creating it again with that single record. Each store is opened and closed within one
 * call, and failures come back as false, null, -1 or 0 instead of exceptions.
 */
public final class RecordStoreHelper
{
	public static boolean exists(ShortString recordName)
	{
	    RecordStore store = null;
		boolean result = true;
		try
		{
			final String name = ShortStrings.toText(recordName);
			// Opening without create throws for a missing store, which makes the answer false; a
			// failure to close also gives false.
			store = RecordStore.openRecordStore(name, false);
		}
		catch (final Exception e)
		{
			result = false;
		}
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (final Exception e)
		{
            result = false;
		}
		return result;
	}

	private static byte[] accessRecord(final ShortString name, byte[] data, int writeLength, 
			final boolean writeMode)
	{
		byte[] result = data;
		final String recordName = ShortStrings.toText(name);
		RecordStore store = null;
		
		if (writeMode)
		{
			try
			{
				// Deleting first leaves the new store holding only this record; a failed delete,
				// such as for a missing store, is ignored.
				RecordStore.deleteRecordStore(recordName);
			}
			catch (final Exception e)
			{
			}
		}
		
		try
		{
			store = RecordStore.openRecordStore(recordName, writeMode);
			if (writeMode)
			{
				if (writeLength == -1)
				{
					// -1 means write the whole array.
					writeLength = data.length;
				}
				store.addRecord(data, 0, writeLength);
			}
			else
			{
				int id = store.getNextRecordID();
				// The last ID handed out is the newest record, which after a save is the only one.
				result = store.getRecord(id - 1);
			}
		}
		catch (final Exception e)
		{
			if (writeMode)
			{
				// Only a failed write gives null, which saveRecord turns into -1; a failed read
				// returns data, which is null for loadRecord.
				result = null;
			}
		}
		
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (final Exception e)
		{
		}
		return result;
	}

	public static int saveRecord(ShortString fileName, byte[] recordData, int length)
	{
		byte[] result = accessRecord(fileName, recordData, length, true);
		if (result == null)
		{
			return -1;
		}
		// The length of the array passed in, not writeLength.
		return result.length;
	}

	public static byte[] loadRecord(ShortString fileName)
	{
		return accessRecord(fileName, null, 0, false);
	}

	public static int recordSize(ShortString recordName)
	{
		int result = 0;
		RecordStore store = null;
		try
		{
			final String name = ShortStrings.toText(recordName);
			store = RecordStore.openRecordStore(name, true);

			final int nextRecordID = store.getNextRecordID();
			// Any failure, including an empty store, leaves the size at 0.
			result = store.getRecordSize(nextRecordID - 1);
		}
		catch (final Exception e)
		{
		}
		
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (final Exception e)
		{
		}
		return result;
	}
}
