/**
 * Base listener with empty onChanged and onEvent hooks for subclasses; register, unregister and
 * isRegistered add, remove or look up this object in the painter held by GameCore.
 */
public class EventSubscriber
{
	public void onChanged(int a, int b)
	{
	}
	
	public void onEvent(int x, boolean y, Mover mover)
	{		
	}
	
	public static EventSubscriber cast(Object obj)
	{		
	    return (EventSubscriber)obj;
	}

	public final void register()
	{
		GameCore.getPainter().add(this);
	}

	public final void unregister()
	{
		GameCore.getPainter().remove(this);
	}

    public final boolean isRegistered()
	{
        return GameCore.getPainter().contains(this);
	}
}
