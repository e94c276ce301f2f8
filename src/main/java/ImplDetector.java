public final class ImplDetector
{
    public ShortString wapSite;
	public ShortString staticSite;
	public ShortString nullSite;
	public ShortString wapStaticSite;

	/**
	 * wapStaticSite holds "wap" and wapSite holds "wapstatic". detectImpl's results follow the
	 * text, not the field names.
	 */
	public ImplDetector()
	{    
	    staticSite = new ShortString(TextUtil.toShortString("static"));	    
		wapStaticSite = new ShortString(TextUtil.toShortString("wap"));
		wapSite = new ShortString(TextUtil.toShortString("wapstatic"));	   	    
		new ShortString(TextUtil.toShortString(""));
		nullSite = new ShortString(TextUtil.toShortString("NULL"));
	}
	
	private static boolean supportsWap()
	{	
	    return true;
	}
	
	/**
	 * The trimmed, lowercased MG_Impl property maps "static" to 1, "wap" to 2 and "wapstatic" to
	 * 3; anything else gives 0. supportsWap always returns true.
	 */
	public final int detectImpl()
	{
		ShortString menuImpl = new ShortString(GameCore.readAppPropertyText(TextUtil.toShortString("MG_Impl")));
		new ShortString(GameCore.readAppPropertyText(TextUtil.toShortString("MG_Impl")));
		menuImpl.trim();
		int result;
		
		menuImpl.toLowerCase();
		if (menuImpl.equalsText(nullSite))
		{
			result = 0;
		}
		else if (menuImpl.equalsText(staticSite))
		{
			result = 1;
		}
		else if (menuImpl.equalsText(wapStaticSite))
		{
			result = supportsWap() ? 2 : 0;
		}
		else if (menuImpl.equalsText(wapSite))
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
