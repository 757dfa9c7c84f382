/*
 * Stand-in for the fixed-point maths library lib.math.fixed, which no registry serves: a small
 * working replacement with only the members this project calls. A value is a long holding the
 * number times 10^5, so 10 integer digits and 5 decimals fit.
 */
package lib.math.fixed;

public final class FixedPoint {

	private static final long ONE = 100000L;

	private static final int DECIMALS = 5;

	public static long fromLong(long value) {
		return value * ONE;
	}

	// Reads digits with an optional '.' and up to 5 decimals, as "12", "12." or "12.5"
	public static long parse(String text) {
		int dot = text.indexOf('.');
		String whole = dot < 0 ? text : text.substring(0, dot);
		String fraction = dot < 0 ? "" : text.substring(dot + 1);
		if (fraction.length() > DECIMALS) {
			throw new NumberFormatException(text);
		}
		long value = whole.length() == 0 ? 0 : Long.parseLong(whole) * ONE;
		if (fraction.length() > 0) {
			long decimals = Long.parseLong(fraction);
			for (int i = fraction.length(); i < DECIMALS; i++) {
				decimals *= 10;
			}
			value += decimals;
		}
		return value;
	}

	// Back to a decimal string, trailing zeros of the fraction dropped: 31250000 gives "312.5"
	public static String toString(long value) {
		String sign = value < 0 ? "-" : "";
		long magnitude = Math.abs(value);
		String text = sign + (magnitude / ONE);
		if (magnitude % ONE == 0) {
			return text;
		}
		String fraction = String.valueOf(magnitude % ONE + ONE).substring(1);
		int end = fraction.length();
		while (fraction.charAt(end - 1) == '0') {
			end--;
		}
		return text + "." + fraction.substring(0, end);
	}
}
