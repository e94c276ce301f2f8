/**
 * Holds a state code (26 until assigned), a dirty flag that activate sets and deactivate clears,
 * and a private copy of values made by assign.
 */
public class ListState
{
	public int state = 26;
	public boolean dirty;
	public int start;
	public int[] values = null;
	public int length;

	public void activate(int data)
	{
		dirty = true;
	}

	public void deactivate()
	{
		dirty = false;
	}

	public final void assign(int newState, int[] newValues, int size,
			int newStart)
	{
		state = newState;
		// A new array of size entries is filled from newValues, so later changes to the caller's
		// array do not reach this one.
		values = new int[size];
		length = size;		
		start = newStart;
		// New values
		for (int i = 0; i < size; i++)
		{
			values[i] = newValues[i];
		}
	}
}
