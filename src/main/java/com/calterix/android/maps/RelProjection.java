package com.calterix.android.maps;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Special projection-calculation for relative-coordinates
 */
public class RelProjection
{
  private Matrix matrixPerspective;

  private Matrix matrixPerspectiveInverse;

  public Matrix getMatrixPerspective()
  {
    return this.matrixPerspective;
  }

  /**
   * Must be called before toPerspectiveScreenPoint(s), which read the matrix without a null check.
   */
  public void setMatrixPerspective(Matrix m)
  {
    this.matrixPerspective = m;

    // create invert-matrix for calculating touch-events
    Matrix inverse = new Matrix();
    this.matrixPerspectiveInverse = inverse;
    // If m cannot be inverted, invert leaves inverse as the identity, so touch points then pass
    // through unchanged.
    m.invert(inverse);
  }

  public int getProjectionHash()
  {
    try
    {
      // Any exception while hashing yields 0.
      return com.calterix.android.maps.HashTools.GetHash(this.matrixPerspective, this.matrix, this.mapWidthInPixels, this.mapHeightInPixels, this.centre, this.scale, this.rotationInDegrees);
    }
    catch (Exception ex)
    {

    }

    return 0;
  }

  /**
   * Center of the map (in rel-coordinates)
   */
  private final RelPoint centre;
  /**
   * Scale of the map (Zoom)
   */
  private final double scale;
  /**
   * Width of the map in pixels
   */
  private final double mapWidthInPixels;
  /**
   * Height of the map in pixels
   */
  private final double mapHeightInPixels;
  /**
   * Current rotation of the map
   */
  private final double rotationInDegrees;
  /**
   * Matrix for relative projection
   */
  private final MatrixD matrix;

  /**
   * Creates a new relative-coordinates projection
   * @param centre Point at the center of the map
   * @param scale Current scaling of the map
   * @param pixelWidth Width of the map in pixels
   * @param pixelHeight Height of the map in pixels
   */
  public RelProjection(RelPoint centre, double scale, double pixelWidth, double pixelHeight, double rotationInDegrees)
  {
    this.centre = centre;
    this.scale = scale;

    this.mapWidthInPixels = pixelWidth;
    this.mapHeightInPixels = pixelHeight;
    this.rotationInDegrees = rotationInDegrees;
    this.matrix = this.createMatrix();
  }

  /**
   * Creates a new Matrix to match the values of the RelProjection instance
   * @return MatrixD with projection-values
   */
  private MatrixD createMatrix()
  {
    MatrixD matrix = new MatrixD();
    // Order matters: move the centre to the origin, scale, move the origin to the screen centre,
    // then rotate about the screen centre.
    matrix.postTranslate(-this.centre.x, -this.centre.y);

    // create defined scaling
    double scale = this.scale;
    // The width cancels, leaving 256 / scale pixels per rel unit. For example, scale 2 gives 128.
    // A zero width or height gives 0/0, which is NaN.
    double scalX = (this.mapWidthInPixels / (this.mapWidthInPixels / 256f * scale));
    double scalY = (this.mapHeightInPixels / (this.mapHeightInPixels / 256f * scale));
    matrix.postScale(scalX, scalY);

    // center-all
    matrix.postTranslate(this.mapWidthInPixels / 2, this.mapHeightInPixels / 2);

    // if rotation, perform rotation
    if (this.rotationInDegrees != 0)
      matrix.postRotate(this.rotationInDegrees, this.mapWidthInPixels / 2, this.mapHeightInPixels / 2);

    return matrix;
  }

  /**
   * Returns the projection-matrix for calculations
   * @return Matrix of the RelProjection
   */
  private MatrixD getMatrix()
  {
    return this.matrix;
  }

  /**
   * Applies a scale to the current relative-projection
   * @param sx Scale at width.
   * @param sy Scale at height.
   * @param px Center of the scaling at width
   * @param py Center of the scaling at height
   */
  public void postScale(double sx, double sy, double px, double py)
  {
    // Changes the matrix in place. The centre and scale fields are not updated.
    this.matrix.postScale(sx, sy, px, py);
  }

  /**
   * Applies a translation to the current relative-projection
   * @param dx Change at width.
   * @param dy Change at height.
   */
  public void postTranslate(double dx, double dy)
  {
    this.matrix.postTranslate(dx, dy);
  }

  /**
   * Translates the absolute screen-coordinates (as from the touch-screen) into relative-coordinates.
   * This conversion is based on the current projection (scale, position, etc.)
   * @param x Absolute x-Position
   * @param y Absolute y-Position
   * @return Calculated / converted coordinate
   */
  public RelPoint screenToRelPoint(float x, float y)
  {
    // Undoes the steps in reverse order of relPointToScreen: first the perspective, then the
    // relative matrix. The inverse is computed on every call.
    PointF pixel = fromPerspectiveScreenPoint(new PointF(x, y));

    MatrixD inverse = new MatrixD();
    this.getMatrix().invert(inverse);
    PointD pt = inverse.transformPoint(pixel.x, pixel.y);
    return new RelPoint(pt.x, pt.y);
  }

  protected PointF fromPerspectiveScreenPoint(PointF source)
  {
    Matrix inverse = this.matrixPerspectiveInverse;
    // If no perspective matrix has been set, the screen point is used unchanged.
    if (inverse!=null)
    {
      float[] pts = new float[]{source.x, source.y};
      inverse.mapPoints(pts);
      return new PointF(pts[0], pts[1]);
    }

    return source;
  }

  protected PointF toPerspectiveScreenPoint(PointF source)
  {
    float[] pts = new float[]{source.x, source.y};
    this.getMatrixPerspective().mapPoints(pts);
    return new PointF(pts[0], pts[1]);
  }

  private float[] toFloatPoints(double[] doubleArray)
  {
    float[] result = new float[doubleArray.length];
    for (int i=0; i<result.length; i++)
    {
      result[i] = (float)doubleArray[i];
    }

    return result;
  }

  /**
   * Source holds x,y pairs. The mapping works on a float copy, so source is left untouched and
   * precision drops to float.
   */
  protected float[] toPerspectiveScreenPoints(double[] source)
  {
    // copy all relpoints... (2 values per point)
    float[] pts = toFloatPoints(source);

    // convert float points
    this.getMatrixPerspective().mapPoints(pts);

    return pts;
  }

  public PointF relPointToScreen(double x, double y)
  {
    PointD pt = this.getMatrix().transformPoint(x, y);
    return toPerspectiveScreenPoint(new PointF((float)pt.x, (float)pt.y));
  }

  /**
   * Converts the RelPoint into a PointF (float-x,float-y) for working with Androids-graphic-interface uses as point
   * @param pt Relative position to convert
   * @return Screen-Position for the point
   */
  public PointF relPointToScreen(RelPoint pt)
  {
    return this.relPointToScreen(pt.x, pt.y);
  }

  /**
   * Converts a array of rel-coordinates into absolute coordinates.
   * Uses fast-calculation and avoids to execute a Matrix-Calc for every point.
   * @param source Points in rel-coordinates format
   * @return Points in float-format as x1,y1,x2,y2,x3,y3,...
   */
  public float[] relPointsToScreenPoints(double[] source)
  {
    // fast-convert points into projection
    double[] pts_ = this.getMatrix().transformPointsXY(source);

    // convert perspective...
    return toPerspectiveScreenPoints(pts_);
  }

  public PointF relPointToScreenWithoutPerspective(RelPoint pt)
  {
    return this.relPointToScreenWithoutPerspective(pt.x, pt.y);
  }

  /**
   * Skips the perspective step and returns flat screen coordinates.
   */
  public PointF relPointToScreenWithoutPerspective(double x, double y)
  {
    PointD pt = this.getMatrix().transformPoint(x, y);
    return new PointF((float)pt.x, (float)pt.y);
  }
}
