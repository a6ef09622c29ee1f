/*
 * Axis-aligned rectangle in relative map coordinates, with top as the smaller y and bottom as the
 * larger, giving inclusive containment and an overlap test.
 */
package com.calterix.android.maps;

class RelRect
{
  public double left;
  public double top;
  public double right;
  public double bottom;

  /**
   * Edges count as inside: with left 0 and right 10, x = 10 passes; if left > right, no x passes.
   */
  public boolean contains(double x, double y)
  {
    if (x < this.left)
      return false;
    if (x > this.right)
      return false;
    if (y < this.top)
      return false;
    if (y > this.bottom)
      return false;
    return true;
  }

  /**
   * Two opposite corners suffice because a rectangle is convex.
   */
  public boolean contains(RelRect r)
  {
    if (this.contains(r.left, r.top) == false)
      return false;
    if (this.contains(r.right, r.bottom) == false)
      return false;
    return true;
  }

  public boolean interescts(RelRect r)
  {
    if (this.contains(r)) return true;
    if (r.contains(this)) return true;

    if (this.contains(r.left, r.top)) return true;
    if (this.contains(r.left, r.bottom)) return true;
    if (this.contains(r.right, r.top)) return true;
    if (this.contains(r.right, r.bottom)) return true;

    if (r.contains(this.left, this.top)) return true;
    if (r.contains(this.left, this.bottom)) return true;
    if (r.contains(this.right, this.top)) return true;
    if (r.contains(this.right, this.bottom)) return true;

    // Catches crossings with no corner inside: (4,0)-(6,10) against (0,4)-(10,6) passes all four
    // comparisons; touching edges also count.
    return this.left <= r.right && r.left <= this.right && this.top <= r.bottom && r.top <= this.bottom;
  }

  @Override
  public String toString()
  {
    return "RelRect{" + "[(" + this.left + "|" + this.top + ")->(" + this.right + "|" + this.bottom + ")]" + "}";
  }
}
