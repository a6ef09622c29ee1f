package com.calterix.android.maps;

/**
 * A double precision affine matrix in the manner of android.graphics.Matrix:
 * x' = sx * x + kx * y + tx, y' = ky * x + sy * y + ty. The post operations apply after the
 * current transformation.
 */
class MatrixD {
	private double sx = 1, kx = 0, tx = 0;
	private double ky = 0, sy = 1, ty = 0;

	/**
	 * Concatenates this = m * this.
	 */
	private void postConcat(double msx, double mkx, double mtx, double mky, double msy, double mty) {
		double nsx = msx * sx + mkx * ky;
		double nkx = msx * kx + mkx * sy;
		double ntx = msx * tx + mkx * ty + mtx;
		double nky = mky * sx + msy * ky;
		double nsy = mky * kx + msy * sy;
		double nty = mky * tx + msy * ty + mty;
		sx = nsx; kx = nkx; tx = ntx;
		ky = nky; sy = nsy; ty = nty;
	}

	public void postTranslate(double dx, double dy) {
		postConcat(1, 0, dx, 0, 1, dy);
	}

	public void postScale(double scaleX, double scaleY) {
		postConcat(scaleX, 0, 0, 0, scaleY, 0);
	}

	public void postScale(double scaleX, double scaleY, double px, double py) {
		postConcat(scaleX, 0, px - scaleX * px, 0, scaleY, py - scaleY * py);
	}

	public void postRotate(double degrees, double px, double py) {
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		postConcat(cos, -sin, px - cos * px + sin * py, sin, cos, py - sin * px - cos * py);
	}

	/**
	 * Writes the inverse into inverse; false (and inverse unchanged) if this matrix is singular.
	 */
	public boolean invert(MatrixD inverse) {
		double det = sx * sy - kx * ky;
		if (det == 0)
			return false;
		double isx = sy / det, ikx = -kx / det, isy = sx / det, iky = -ky / det;
		inverse.sx = isx;
		inverse.kx = ikx;
		inverse.tx = -(isx * tx + ikx * ty);
		inverse.ky = iky;
		inverse.sy = isy;
		inverse.ty = -(iky * tx + isy * ty);
		return true;
	}

	public PointD transformPoint(double x, double y) {
		return new PointD(sx * x + kx * y + tx, ky * x + sy * y + ty);
	}

	/**
	 * Transforms x/y pairs into a new array.
	 */
	public double[] transformPointsXY(double[] points) {
		double[] result = new double[points.length];
		for (int i = 0; i + 1 < points.length; i += 2) {
			result[i] = sx * points[i] + kx * points[i + 1] + tx;
			result[i + 1] = ky * points[i] + sy * points[i + 1] + ty;
		}
		return result;
	}

	@Override
	public String toString() {
		return "MatrixD[" + sx + "," + kx + "," + tx + "," + ky + "," + sy + "," + ty + "]";
	}
}
