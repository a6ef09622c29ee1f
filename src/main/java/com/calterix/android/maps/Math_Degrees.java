package com.calterix.android.maps;

/**
 * some helpful methods to do math with degrees
 */
class Math_Degrees {

	/**
	 * a clockwise angle is positive (CW)
	 */
	public static double getNegativeAngleBetween(final double start, final double end)
	{
		return 360 - getPositiveAngleBetween(start, end);
	}

	/**
	 * True when the positive difference is below 180. For example, 10 to 100 returns true.
	 */
	public static boolean isCCW(final double start, final double end)
	{
		return getPositiveAngleBetween(start, end) < 180;
	}

	/**
	 * works from 0 to 360 degree<br>
	 * a counter-clockwise angle is positive (CCW)
	 */
	public static double getPositiveAngleBetween(final double start, final double end)
	{
		// If end is below start, 360 is added: start 350, end 10 gives 20. Otherwise the result is
		// taken mod 360, so 10 to 370 gives 0.
		double tmp = end - start;
		if (tmp < 0) {
			return 360 + tmp;
		}
		else {
			return tmp % 360;
		}
	}

}
