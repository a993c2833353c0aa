// Stand-in for the rendering engine: a length in inches.
package ice.util.unit;

public class InchUnit extends Unit
{
  public InchUnit()
  {
  }

  public InchUnit(double inches)
  {
    super(inches);
  }

  protected double pointsPerUnit()
  {
    return 72.0;
  }
}
