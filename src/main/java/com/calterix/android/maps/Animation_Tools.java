/*
 * Interpolation helpers shared by the map animations. Numbers and RelPoints are interpolated
 * linearly with the fraction clamped to 0..1. Angles are normalised into 0..360 before a signed
 * share of their difference is added.
 */
package com.calterix.android.maps;

class Animation_Tools {

	public static RelPoint getRelValue(RelPoint start, RelPoint end, double value) {
		double x = getRelValue(start.x, end.x, value);
		double y = getRelValue(start.y, end.y, value);

		return new RelPoint(x, y);
	}

	/**
	 * Takes the positive angle from Math_Degrees and switches to the negative one when it exceeds
	 * 180. It then flips the sign when isCCW is false, giving a signed step from angle1 to angle2.
	 */
	private static float getDiffInDegrees(double angle1, double angle2) {
		float diffInRad = (float) Math_Degrees.getPositiveAngleBetween(angle1, angle2);
		if (diffInRad > 180) {
			diffInRad = (float) Math_Degrees.getNegativeAngleBetween(angle1, angle2);
		}

		if (Math_Degrees.isCCW(angle1, angle2) == false) {
			diffInRad *= -1;
		}

		return diffInRad;
	}

	public static double getRelInDegreesValue(double start, double end, double value) {
		// avoid negative degrees
		while (start < 0) {
			start += 360;
		}
		while (end < 0) {
			end += 360;
		}

		// E.g. a start of -90 becomes 270 in the loop above, and 370 becomes 10 here.
		start = start % 360;
		end = end % 360;
		start = start + getDiffInDegrees(start, end) * value;
		return start;
	}

	public static double getRelValue(double start, double end, double value) {
		// The fraction is clamped, so an out-of-range value never overshoots. E.g. start 2, end 4
		// and value 1.3 give 4, not 4.6.
		if (value < 0) {
			value = 0;
		}
		// fix values > 1
		if (value > 1) {
			value = 1;
		}
		return start + (end - start) * value;
	}

}
