// Stand-in for the rendering engine: a length in millimeters.
package ice.util.unit;

public class MmUnit extends Unit
{
  public MmUnit()
  {
  }

  public MmUnit(double millimeters)
  {
    super(millimeters);
  }

  protected double pointsPerUnit()
  {
    return 72.0 / 25.4;
  }
}
