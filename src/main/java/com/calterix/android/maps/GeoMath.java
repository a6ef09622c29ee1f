/*
 * Stateless geometry helpers for the map control: a base-2 logarithm, smoothing of a pixel
 * polyline, the distance from a point to a rectangle, the bounding box of a flat coordinate array,
 * Euclidean distances between several point types, matrix mapping of single points, a convexity
 * test and a winding-number point-in-polygon test. Each method works only on its arguments and
 * keeps no state between calls. The only internal call is from isConvex to CrossProductLength.
 */
package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Diese Klasse stellt Mathe Funktionen für das Mapcontrol bereit
 * 
 */
public class GeoMath
{
	/**
	 * Returns ln(n)/ln(2), so log2(8) = 3; by Math.log, n = 0 gives negative infinity and a
	 * negative n gives NaN.
	 */
	public static double log2(double n)
	{
		// log(n)/log(2) is log2.
		return Math.log(n) / Math.log(2);
	}

	/**
	 * Glättet eine Punktfolge mit einem gewichteten Mittel über die Nachbarpunkte
	 * innerhalb des Filterradius.
	 */
	public static ArrayList<PointF> filter(final ArrayList<PointF> points)
	{
		/* Der Radius in Pixel in dem Punkte gefiltert werden (pro Seite) */
		final float RADIUS_IN_FILTER_PIXEL = 80.0f;

		final ArrayList<PointF> pointsOut = new ArrayList<PointF>();

		// An empty list yields null rather than an empty list, so callers must check for null.
		final int count = points.size();

		/* Ok */
		if (count < 1)
			return null;

		final double[] px = new double[count];
		final double[] py = new double[count];

		int ii = 0;
		for (final PointF point : points)
		{
			px[ii] = point.x;
			py[ii] = point.y;
			++ii;
		}

		// distance[ii] is the length of the segment from point ii-1 to point ii; both outward
		// walks below read only indices 1 and up.
		final double[] distance = new double[count];

		/* Distanzen */
		distance[0] = Double.MAX_VALUE;
		for (ii = 1; ii < count; ++ii)
		{
			final double dx = px[ii - 1] - px[ii];
			final double dy = py[ii - 1] - py[ii];
			distance[ii] = Math.sqrt(dx * dx + dy * dy);
		}

		// Each output point is a weighted mean of itself (weight 0.5) and of neighbours reached by
		// walking outward along the path, each weighted (80 - path distance) * 0.5 / 80, which
		// falls linearly to zero at 80 px. For (0,0),(10,0),(20,0) the middle point gets 0.4375
		// per side, weight 1.375 and sum 13.75, so it stays at x = 10.
		for (int ii1 = 0; ii1 < count; ++ii1)
		{
			/* Gewichtete Summe, der Startpunkt zählt halb */
			double mPx = px[ii1] * 0.5;
			double mPy = py[ii1] * 0.5;
			double weight = 0.5;

			/* Distanz auf der linken Seite */
			double distanceDistLeft = 0.0f;

			/* Distanz auf der rechten Seite */
			double distanceDistRight = 0.0f;

			boolean fBorderLeft = true;
			boolean fBorderRight = true;

			int ii2 = ii1;
			int ii3 = ii1;

			// The walk stops once either side passes the radius or either end of the list, so the
			// two sides differ by at most one neighbour; the first and last points get no
			// neighbours and come out unchanged.
			while (fBorderLeft && fBorderRight)
			{
				--ii2;
				++ii3;

				if (ii2 < 0 || ii3 >= count)
					break;

				/* Pixel oder Pixel Distanz immer prüfen */
				if (fBorderLeft)
				{
					distanceDistLeft += distance[ii2 + 1];
					if (distanceDistLeft > RADIUS_IN_FILTER_PIXEL)
						fBorderLeft = false;
				}

				if (fBorderLeft)
				{
					final double fraction = (RADIUS_IN_FILTER_PIXEL - distanceDistLeft) * 0.5 / RADIUS_IN_FILTER_PIXEL;

					weight += fraction;
					mPx += px[ii2] * fraction;
					mPy += py[ii2] * fraction;
				}

				/* Pixel distanz nacharbeiten */
				if (fBorderRight)
				{
					distanceDistRight += distance[ii3];
					if (distanceDistRight > RADIUS_IN_FILTER_PIXEL)
						fBorderRight = false;
				}

				if (fBorderRight)
				{
					final double fraction = (RADIUS_IN_FILTER_PIXEL - distanceDistRight) * 0.5 / RADIUS_IN_FILTER_PIXEL;

					weight += fraction;
					mPx += px[ii3] * fraction;
					mPy += py[ii3] * fraction;
				}
			}

			/* Punkte hinzufügen */
			pointsOut.add(new PointF((float)(mPx / weight), (float)(mPy / weight)));
		}

		/* Erzeugen */
		return pointsOut;
	}

	/**
	 * Clamps the point into the rectangle and returns the distance to that clamped point; this
	 * assumes left <= right and top <= bottom. For the unit square and point (2, 0.5) the clamped
	 * point is (1, 0.5) and the result is 1.
	 */
	public static double distToRect(RelRect rectBig, RelPoint tempPoint)
	{
		double x1 = rectBig.left;
		double x2 = rectBig.right;
		double y1 = rectBig.top;
		double y2 = rectBig.bottom;

		// Bereits im Rechteck?
		if (tempPoint.x >= x1 && tempPoint.x <= x2 && tempPoint.y >= y1 && tempPoint.y <= y2)
		{
			return 0.0f;
		}

		double dxS = 0.0;
		double dyS = 0.0;

		if (tempPoint.x < x1)
		{
			dxS = x1;
		}
		else if (tempPoint.x > x2)
		{
			dxS = x2;
		}
		else
		{
			dxS = tempPoint.x;
		}

		if (tempPoint.y < y1)
		{
			dyS = y1;
		}
		else if (tempPoint.y > y2)
		{
			dyS = y2;
		}
		else
		{
			dyS = tempPoint.y;
		}

		final double dx = tempPoint.x - dxS;
		final double dy = tempPoint.y - dyS;

		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * p holds interleaved x,y pairs and needs at least one pair. An odd length makes p[ii + 1] run
	 * past the end. {0,0, 4,-2, 1,3} gives left 0, top -2, right 4, bottom 3.
	 */
	public static RectF createSurroundingRect(final float[] p)
	{
		float left = p[0];
		float top = p[1];
		float right = p[0];
		float bottom = p[1];

		for (int ii = 2, length = p.length; ii < length; ii += 2)
		{
			final float x = p[ii];
			final float y = p[ii + 1];

			/**/if (x < left)
				left = x;
			if (x > right)
				right = x;

			/**/if (y < top)
				top = y;
			if (y > bottom)
				bottom = y;
		}
		return new RectF(left, top, right, bottom);
	}

	public static double distance(final RelPoint p1, final RelPoint p2)
	{
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double distance(final Point p1, final Point p2)
	{
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double distance(final Point p1, final PointF p2)
	{
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static double distance(final PointF p1, final PointF p2)
	{
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Compares a PointD with a coordinate pair given as two separate doubles.
	 */
	public static double distance(final PointD p1, final double p2x, final double p2y)
	{
		double dx = p1.x - p2x;
		double dy = p1.y - p2y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The mapped coordinates are cut toward zero by the int cast, so 3.7 becomes 3 and -3.7
	 * becomes -3.
	 */
	public static Point transform(final Matrix m, final Point pt)
	{
		float[] pts = new float[2];
		pts[0] = pt.x;
		pts[1] = pt.y;
		m.mapPoints(pts);
		return new Point((int)pts[0], (int)pts[1]);
	}

	/**
	 * Although a PointF is returned, the same int cast drops the fractional part of both
	 * coordinates.
	 */
	public static PointF transform(final Matrix m, final PointF pt)
	{
		float[] pts = new float[2];
		pts[0] = pt.x;
		pts[1] = pt.y;
		m.mapPoints(pts);
		return new PointF((int)pts[0], (int)pts[1]);
	}

    /**
     * Z component of (A - B) x (C - B); its sign gives the turn direction at B. A=(1,0), B=(0,0),
     * C=(0,1) gives 1*1 - 0*0 = 1.
     */
    public static float CrossProductLength(float Ax, float Ay, float Bx, float By, float Cx, float Cy)
    {
      // Get the vectors' coordinates.
      float BAx = Ax - Bx;
      float BAy = Ay - By;
      float BCx = Cx - Bx;
      float BCy = Cy - By;
	
      // Calculate the Z coordinate of the cross product.
      return BAx * BCy - BAy * BCx;
    }
	
	/**
	 * Prüfe, ob ein Polygon konvex oder konkav ist
	 */
    public static boolean isConvex(PointF[] Points)
    {
      // Checks the turn at every vertex, wrapping with modulo. The polygon counts as convex while
      // all non-zero cross products share one sign, and collinear vertices (zero) are ignored.
      // Fewer than three points yield only zeros and return true.
      boolean Negative = false;
      boolean Positive = false;
      for (int i = 0, n = Points.length; i < n; ++i)
      {
        int next = (i + 1) % n;
        int nextnext = (next + 1) % n;
        float crossproduct = CrossProductLength(Points[i].x, Points[i].y, Points[next].x, Points[next].y, Points[nextnext].x, Points[nextnext].y);
        if (crossproduct < 0.0f)
          Negative = true;
        else
          if (crossproduct > 0.0f)
            Positive = true;
        if (Negative && Positive)
          return false;
      }
      return true;
    }
	
	/**
	 * Prüfe über die Umlaufzahl, ob ein Punkt in ein Polygon fällt.
	 * 
	 * Rückgabe: 1 innen, 0 auf dem Rand, -1 außen
	 */
    public static int isInsidePolygon(PointF __p, PointF[] polygon)
    {
    	/* Eingangsdaten */
    	
        int N = polygon.length;
        if (N == 0)
            return -1;
        int i;
        int x, y;

        // INT MUCH FASTER THAN FLOAT
        x          = (int)(1.0f * __p.x);
        y          = (int)(1.0f * __p.y);
        
        // The test point and the vertices are truncated to int and shifted so that the test point
        // is the origin, so sub-pixel positions do not affect the result.
        int[] p2x = new int[N];
        int[] p2y = new int[N];

        /* Ecken relativ zum Testpunkt */
        for (i = 0; i < N; ++i)
        {
            PointF p = polygon[i];
            p2x[i] = (int)(1.0f * p.x - x);
            p2y[i] = (int)(1.0f * p.y - y);
        }

        /* Differenzvektoren */
        int p1x = p2x[N - 1];
        int p1y = p2y[N - 1];

        /* Vorheriger Quadrant */
        int p1quadrant;

        // Quadrants are numbered 0 to 3 in order around the origin. Points on an axis fall on the
        // "<= 0" side, so every point gets exactly one quadrant.
        if (p1y <= 0)
        {
            if (p1x <= 0)
            {
                p1quadrant = 0;
            }
            else
            {
                p1quadrant = 1;
            }
        }
        else
        {
            if (p1x <= 0)
            {
                p1quadrant = 3;
            }
            else
            {
                p1quadrant = 2;
            }
        }

        int winding = 0;

        // Jeder Quadrantenwechsel einer Kante ändert die Umlaufzahl
        for (i = 0; i < N; ++i)
        {
            /* Aktueller Quadrant */
            int p2quadrant;

            if (p2y[i] <= 0)
            {
                if (p2x[i] <= 0)
                {
                    p2quadrant = 0;
                }
                else
                {
                    p2quadrant = 1;
                }
            }
            else
            {
                if (p2x[i] <= 0)
                {
                    p2quadrant = 3;
                }
                else
                {
                    p2quadrant = 2;
                }
            }

            // Masking with 3 gives the quadrant step mod 4: 1 and 3 are single quarter turns (+1
            // and -1), 0 is no change, and 2 is a jump across the diagonal. For example (0 - 3) &
            // 3 = 1.
            int edge_direction = /* 2-bit value: */
                    (p2quadrant - p1quadrant) & 3;

            switch (edge_direction)
            {
                case 1:
                    winding += 1;
                    break;
                case 3:
                    winding -= 1;
                    break;
                case 2:
                    // The comparison holds when p1x*p2y == p1y*p2x, meaning both ends lie on one
                    // line through the origin. Since they sit in opposite quadrants, the edge
                    // passes through the test point.
                    int xintercept_numerator = (p2y[i] - p1y) * p2x[i];

                    if ((p2x[i] - p1x) * p2y[i] == xintercept_numerator)
                    {
                        return 0; // Punkt auf dem Rand
                    }

                    /* Kante springt diagonal: Seite des Schnittpunkts bestimmen */
                    int xintercept_denominator = p1x - p2x[i];
                    int xintercept_numerator_sign = (p2y[i] * xintercept_denominator + xintercept_numerator) < 0 ? -1 : 1;
                    int intercept_quadrant;

                    if (p1quadrant != 2 && p1quadrant != 0)
                    {
                        int xintercept_new_denominator_sign = (xintercept_denominator + p2y[i] - p1y) < 0 ? -1 : 1;
                        intercept_quadrant = xintercept_numerator_sign * xintercept_new_denominator_sign > 0 ? 2 : 0;
                    }
                    else
                    {
                        int xintercept_new_denominator_sign = (xintercept_denominator + p1y - p2y[i]) < 0 ? -1 : 1;
                        intercept_quadrant = xintercept_numerator_sign * xintercept_new_denominator_sign > 0 ? 3 : 1;
                    }

                    // The sign of the edge's axis crossing picks which in-between quadrant the
                    // edge passes through, and that decides whether the diagonal jump counts as +2
                    // or -2.
                    int decreasing_quadrant_direction = ((intercept_quadrant - p1quadrant) & 3);
                    switch (decreasing_quadrant_direction)
                    {
                        case 1:
                            winding += 2;
                            break;
                        case 3:
                            winding -= 2;
                            break;
                        // winding remains unchanged
                    }
                    break;
            }

            // The current vertex becomes the start of the next edge; the first edge started at the
            // last vertex, which closes the polygon.
            p1x = p2x[i];
            p1y = p2y[i];

            p1quadrant = p2quadrant;
        }

        // A full turn around the origin adds up to ±4 quarter steps. 0 means outside (-1) and ±4
        // means inside (1). Other multiples of four, such as 8 for a polygon that wraps twice, are
        // returned as they are, and a non-multiple throws.
        if (winding == 0)
        {
            return -1;
        }
        else
            if (!(winding == -4 || winding == 4))
            {
                if ((winding & 3) != 0)
                    throw new IllegalArgumentException();
                return winding;
            }

        return 1;
    }
}
