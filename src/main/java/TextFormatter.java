/**
 * Turns ints into ShortString text by format code, with percent formats taking values in
 * hundredths and printing the whole part, optionally rounded, with an optional single decimal
 * digit and a suffix. It also holds small code mapping tables and computeDigits, which adds two
 * decimal digits to the whole part of a fixed-point value.
 */
public final class TextFormatter
{
	public static int computeDigits(final int value, final int fractionBits)
	{
		int wholePart = IntMath.shiftRight(fractionBits, value);
		final long mask = IntMath.lowBits(fractionBits);
		int remainder = value & (int)mask;
		// The loop runs twice (i is 1 then 10), each pass scaling the remainder by 10 and
		// appending the next digit, so whole 1 with digits 5 and 0 gives 150.
		for (int i = 1; i < 100; i *= 10)
		{
			final int scaled = IntMath.multiply(10, remainder);
			final int digit = IntMath.shiftRight(fractionBits, scaled);
			remainder = scaled & (int)mask;
			wholePart = digit + wholePart * 10;
		}
		return wholePart;
	}

	/**
	 * format picks how value is written; an unknown format appends it as a plain integer.
	 */
	public static void appendText(final ShortString text, final int value,
								  byte format)
	{
		switch (format)
		{
		case 2:
			Formatter.writeTime(text, value);
			return;
		case 1:
			Formatter.writeClock(text, value);
			return;
		case 4:
			// appendValue rounds to the nearest whole: 1256 gives 13.
			appendValue(text, value);
			// A space goes before the percent sign only when the options' selected value is 14.
			if (GameApp.getApp().getOptions().selected == 14)
			{
				text.appendTo(ShortStrings.toShortString(" "));
			}
			text.appendTo(separator((byte)1));
			return;
		case 6:
			appendValue(text, value);
			text.appendTo(separator((byte)1));
			return;
		// Prints value as it is, without dividing by 100.
		case 5:
			text.appendTo(new ShortString(value));
			text.appendTo(separator((byte)1));
			return;
		case 3:
			// Truncates with no decimal: 1256 gives 12.
			appendPercent(text, value, false, false);
			return;
		case 7:
			// Rounds at the tenth: 1256 gives 12, the table separator, then 6.
			appendPercent(text, value, true, true);
			return;
		case 8:
			appendPercent(text, value, true, true);
			text.set(" ");
			text.appendTo(separator((byte)2));
			return;
		}
		text.appendTo(new ShortString(value));
	}

	public static byte mapFlag(byte blockType)
	{
		byte result;
		switch (blockType)
		{
		case 19:
			result = 1;
			return result;
		}
		return 0;
	}

	public static byte mapIndex(byte id)
	{
		byte result;
		switch (id)
		{
		case 2:
			result = 3;
			return result;
		case 1:
			result = 1;
			return result;
		}
		return 0;
	}

	public static byte mapCode(byte blockType)
	{
		byte result;
		switch (blockType)
		{
		case 18:
			result = 3;
			return result;
		case 16:
			result = 2;
			return result;
		}
		return 0;
	}

	public static byte mapIcon(byte field)
	{
		byte result;
		switch (field)
		{
		case 0:
		case 1:
		case 4:
		case 5:
		case 7:
			result = 6;
			return result;
		case 2:
		case 3:
			result = 7;
			return result;
		case 6:
			result = 8;
			return result;
		}
		return 9;
	}

	public static ShortString createText(int value,
			byte kind)
	{
		ShortString result;
		final ShortString out = new ShortString();
		appendText(out, value, kind);
		result = out;
		return result;
	}

	private static void appendValueWith(ShortString text, int value,
			boolean round)
	{
		appendPercent(text, value, round, true);
	}

	private static void appendValue(ShortString text, int value)
	{
		appendValueWith(text, value, false);
	}

	private static ShortString separator(byte mode)
	{
		final ShortString suffix = new ShortString();
		switch (mode)
		{
		case 0:
			// Modes 0 and 2 take entries 38 and 37 from a text table; an unknown mode gives empty
			// text.
			suffix.append(Formatter.textFromTable(38, -2145222592));
			break;
		case 1:
			suffix.append(ShortStrings.toShortString("%"));
			break;
		case 2:
			suffix.append(Formatter.textFromTable(37, -2145222592));
			break;
		}
		return suffix;
	}

	private static int wholePart(int value, boolean round)
	{
		int result;
		if (round)
		{
			// Adding 50 rounds half up: 1250 gives 13, 1249 gives 12.
			value += 50;
		}
		result = value / 100;
		return result;
	}

	/**
	 * Keeps one digit of the hundredths left after the whole part: 1256 gives 5, or 6 with
	 * rounding; 1296 with rounding gives 0, and appendPercent carries the one into the whole part.
	 */
	private static int fractionPart(int value, boolean roundDecimal)
	{
		int result;
		final int total = value;
		final int wholePart = wholePart(value, false);
		value = 100 * wholePart;
		value = total - value;
		if (roundDecimal)
		{
			value += 5;
		}
		result = value / 10 % 10;
		return result;
	}

	private static void appendPercent(ShortString text, int value,
									  boolean left, boolean decLeft)
	{
		// With a decimal, adding 5 lets the whole part take the carry when the tenth rounds past
		// 9: 1296 gives 13 and fraction 0. Without one, decLeft chooses rounding by 50.
		final ShortString wholeStr = new ShortString(wholePart(left && decLeft ? value + 5 : value,
				left ? false : decLeft));
		text.appendTo(wholeStr);
		if (left)
		{
			final ShortString suffix = separator((byte)0);
			text.appendTo(suffix);

			final ShortString decimalStr = new ShortString(fractionPart(value, decLeft));
			text.appendTo(decimalStr);
		}
	}
}
