/*
 * Clamps an int or float into the inclusive range from low to high, testing low first.
 */
package unnamed;

public final class MathUtil {

	private MathUtil() {
	}

	public static int clamp(final int amount, final int low, final int high) {
		return amount < low ? low : amount > high ? high : amount;
	}

	public static float clamp(final float amount, final float low,
			final float high) {
		return amount < low ? low : amount > high ? high : amount;
	}
}
