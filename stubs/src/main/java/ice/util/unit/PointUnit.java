// Stand-in for the rendering engine: a length in points.
package ice.util.unit;

public class PointUnit extends Unit
{
  public PointUnit()
  {
  }

  public PointUnit(double points)
  {
    super(points);
  }

  protected double pointsPerUnit()
  {
    return 1.0;
  }
}
