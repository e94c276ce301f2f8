public final class ConfigHelper
{
	/**
	 * Returns a random int from MathHelper.randomIntInRange over the two arguments.
	 */
	public static int randomInt(final int min, final int max)
	{
		return MathHelper.randomIntInRange(min, max);
	}

	public static void setSeed(int seed)
	{
	    Rng.getInstance().seed = seed;
	}
}
