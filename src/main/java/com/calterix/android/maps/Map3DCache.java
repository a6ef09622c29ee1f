/*
 * Records the map points under the corners of a 300-pixel square at the screen's top-left, then
 * builds a matrix mapping that square onto where those points fall under a later projection.
 * createFixedPoints must run first; until then createTransMatrixForFixedPoints leaves the matrix
 * null. Applied to content drawn under the earlier projection, the matrix moves it to match the
 * current one.
 */
package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Frameworks Map3DCache-class, do not use.
 *
 */
class Map3DCache {

	protected final ArrayList<GeoAreaItem3D> cachedGeoAreaItem3Ds = new ArrayList<GeoAreaItem3D>();

	public boolean isBlockMatrixForFixedPoints() {
		return blockMatrixForFixedPoints;
	}

	public void setBlockMatrixForFixedPoints(boolean blockMatrixForFixedPoints) {
		this.blockMatrixForFixedPoints = blockMatrixForFixedPoints;
	}

	private RelPoint relPoint1;
	private RelPoint relPoint2;
	private RelPoint relPoint3;
	private RelPoint relPoint4;

	private Matrix transMatrix = null;
	private boolean blockMatrixForFixedPoints = false;

	protected double scaleFactor = 0;
	protected double rotateFactor = 0;

	public Map3DCache() {
	}

	public void createFixedPoints(RelProjection pProjection) {
		// 1 -------- 2
		// |          |
		// |          |
		// 3 -------- 4

		this.relPoint1 = pProjection.screenToRelPoint(0f, 0f);
		// These 300-pixel corners must match oldPnts in createTransMatrixForFixedPoints, in the
		// same order.
		this.relPoint2 = pProjection.screenToRelPoint(300f, 0f);
		this.relPoint3 = pProjection.screenToRelPoint(0f, 300f);
		this.relPoint4 = pProjection.screenToRelPoint(300f, 300f);
	}

	public void createTransMatrixForFixedPoints(RelProjection pProjection) {

		if (relPoint1 == null) {
			transMatrix = null;
			return;
		}

		// With four point pairs setPolyToPoly can give a perspective mapping; a plain 50-pixel pan
		// right shifts every new x by 50, yielding a pure translation.
		float[] oldPnts = { 0, 0, 300, 0, 0, 300, 300, 300 };
		float[] newPnts = new float[8];

		PointF scr1 = pProjection.relPointToScreen(relPoint1);
		PointF scr2 = pProjection.relPointToScreen(relPoint2);
		PointF scr3 = pProjection.relPointToScreen(relPoint3);
		PointF scr4 = pProjection.relPointToScreen(relPoint4);

		newPnts[0] = scr1.x;
		newPnts[1] = scr1.y;

		newPnts[2] = scr2.x;
		newPnts[3] = scr2.y;

		newPnts[4] = scr3.x;
		newPnts[5] = scr3.y;

		newPnts[6] = scr4.x;
		newPnts[7] = scr4.y;
		
		transMatrix = new Matrix();
		transMatrix.setPolyToPoly(oldPnts, 0, newPnts, 0, 4);
	}

	public Matrix getTransMatrixForFixedPoints() {
		return this.transMatrix;
	}
}
