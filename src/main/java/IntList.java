/**
 * Growable int array where count is the number of entries in use and size() is the capacity, 0
 * while data is null. setCount grows the array before changing count, so the copy in
 * ensureCapacity uses the old count.
 */
public final class IntList
{
	public int[] data = null;
	public int growStep = 32;
	public int count;

	public final int size()
	{
		return (null == data) ? 0 : data.length;
	}

	public final int get(int index)
	{
		return data[index];
	}

	public final void set(int data, int index)
	{
		this.data[index] = data;
	}

	public final void load(Reader reader)
	{
		readFrom(reader);
	}

	private void readFrom(Reader input)
	{
		count = input.readInt();
		// The stream holds the count first, then that many ints.
		data = input.readInts(count);
	}

	public static IntList cast(Object obj)
	{
	    return (IntList)obj;
	}

	public final void setCount(int newSize)
	{
		ensureCapacity(newSize);
		this.count = newSize;
	}

	public IntList(int initialSize, int growBy)
	{
		this.growStep = growBy;
		if (0 == initialSize)
		{
			return;
		}
		data = new int[initialSize];
	}

	public IntList()
	{
	}
	
	private void ensureCapacity(final int newSize)
	{
		int size = this.size();
		if (size >= newSize)
		{
			return;
		}
		// A shortfall below growStep grows by growStep, otherwise straight to newSize: capacity 0
		// with step 32 and setCount(5) gives 32; from 32, setCount(100) gives 100.
		if ((newSize - size) < this.growStep)
		{
			size += this.growStep;
		}
		else
		{
			size = newSize;
		}
		
		final int[] newList = new int[size];
		for (int i = 0; i < count; i++)
		{
			newList[i] = this.data[i];
		}
		data = newList;
	}
}
