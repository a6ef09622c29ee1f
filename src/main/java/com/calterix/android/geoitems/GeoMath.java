package com.calterix.android.geoitems;

import com.calterix.android.maps.Pos2D;

/**
 * <P>
 * Point location by counting quadrant changes of the polygon edges around the
 * point. The polygon is translated to the point first.
 * </P>
 * <P>
 * Returns 1 for interior points, 0 for points on the boundary, and -1 for
 * exterior points. Other winding counts are returned as the raw count.
 * </P>
 */
class GeoMath {
  /**
   * Coordinates are translated to p and truncated to int, so fractional parts are lost. For
   * example, a vertex at 3.7 against p at 1.2 becomes 2.
   */
  public static int isInsidePolygon(Pos2D p, Pos2D[] polygon) {
    final int n = polygon.length;
    int ix = 0;
    if (n == 0)
      return -1;
    else {
      int x1, x2, y1, y2;
      int intersections;
      int[] x = new int[n];
      int[] y = new int[n];
      final float a = 1.0f;
      int xr = (int) (p.x * a);
      int yr = (int) (p.y * a);
      
      for (int i = 0; i < n; i++) {
        Pos2D polygonPoint = polygon[i];
        x[i] = (int) (polygonPoint.x * a - xr);
        y[i] = (int) (polygonPoint.y * a - yr);
      }
      
      x1 = x[n - 1];
      y1 = y[n - 1];
      intersections = 0;
      // Quadrants of the translated vertex: 0 is x<=0,y<=0; 1 is x>0,y<=0; 2 is x>0,y>0; 3 is
      // x<=0,y>0. A step of +1 mod 4 is a quarter turn in one direction.
      ix = (y1 <= 0 ? (x1 <= 0 ? 0 : 1) : (x1 <= 0 ? 3 : 2));
      for (int i = 0; i < n; i++) {
        x2 = x[i];
        y2 = y[i];
        int qx = (y2 <= 0 ? (x2 <= 0 ? 0 : 1) : (x2 <= 0 ? 3 : 2));

        // Subtraction binds before &, so this is the quadrant difference mod 4, e.g. qx 0 after ix
        // 3 gives -3 & 3 = 1.
        switch (qx - ix & 3) {
          case 0:
            break; // same quadrant
          case 1:
            intersections++;
            break; // adjacent quadrant
          case 3:
            intersections--;
            break; // adjacent quadrant
          case 2: {
            // The cross product of the two endpoints is zero when the edge lies on a line through
            // p.
            int k = x1 * y2 - x2 * y1;
            if (k == 0)
              return 0; // ON boundary
            // quadrant the edge passes between the two opposite quadrants
            int sk = k < 0 ? -1 : 1;
            int qm;
            if (ix != 2 && ix != 0)
              qm = sk * (x1 - x2 + y2 - y1 < 0 ? -1 : 1) > 0 ? 2 : 0;
            else
              qm = sk * (x1 - x2 + y1 - y2 < 0 ? -1 : 1) > 0 ? 3 : 1;
            switch (qm - ix & 3) {
              case 1:
                intersections += 2;
                break;
              case 3:
                intersections -= 2;
                break;
            }
          }
        }
        x1 = x2;
        y1 = y2;
        ix = qx;
      }
      // A full turn is four quarter turns, so ±4 is inside for either orientation. Other multiples
      // of 4 are returned raw, and a count not divisible by 4 throws.
      switch (intersections) {
        case -4:
        case 4:
          return 1; // INSIDE
        case 0:
          return -1; // OUTSIDE
        default:
          if ((intersections & 3) > 0) {
            throw new IllegalArgumentException();
          }
      }
      return intersections;
    }
  }
}
