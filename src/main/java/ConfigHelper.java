public final class ConfigHelper
{
	/**
	 * Returns a random int from MathHelper.randomIntInRange over the two arguments. Nothing is
	 * combined.
	 */
	public static int combine(final int high, final int low)
	{
	    final int randomInt = MathHelper.randomIntInRange(high, low);
		return randomInt;
	}

	public static void setFrame(int flags)
	{
	    Rng.getInstance().seed = flags;
	}
}
