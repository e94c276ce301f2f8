/**
 * Reads the MG_Impl app property, trims and lowercases it, and maps it to an implementation code:
 * text matching "static" gives 1, "wap" gives 2, "wapstatic" gives 3, and any other text gives 0.
 */
public final class ImplDetector
{
    public ShortString wapSite;
	public ShortString staticSite;
	public ShortString nullSite;
	public ShortString wapStaticSite;

	public ImplDetector()
	{    
	    staticSite = new ShortString(ShortStrings.toShortString("static"));	    
		wapStaticSite = new ShortString(ShortStrings.toShortString("wap"));
		// wapSite holds "wapstatic" while wapStaticSite holds "wap"; the checks in detectImpl rely
		// on these pairings.
		wapSite = new ShortString(ShortStrings.toShortString("wapstatic"));	   	    
		new ShortString(ShortStrings.toShortString(""));
		nullSite = new ShortString(ShortStrings.toShortString("NULL"));
	}
	
	private static boolean supportsWap()
	{	
	    return true;
	}
	
	public final int detectImpl()
	{
		ShortString menuImpl = new ShortString(GameCore.readAppPropertyText(ShortStrings.toShortString("MG_Impl")));
		new ShortString(GameCore.readAppPropertyText(ShortStrings.toShortString("MG_Impl")));
		menuImpl.trim();
		int result;
		
		menuImpl.toLowerCase();
		if (menuImpl.contentEquals(nullSite))
		{
			result = 0;
		}
		else if (menuImpl.contentEquals(staticSite))
		{
			result = 1;
		}
		else if (menuImpl.contentEquals(wapStaticSite))
		{
			// supportsWap returns true, so this branch gives 2 and the next one gives 3.
			result = supportsWap() ? 2 : 0;
		}
		else if (menuImpl.contentEquals(wapSite))
		{
			result = supportsWap() ? 3 : 1;
		}
		else
		{
			result = 0;
		}
		return result;
	}
}
