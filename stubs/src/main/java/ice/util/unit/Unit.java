// Stand-in for the rendering engine: a length that is kept in points and read in its own unit.
package ice.util.unit;

/**
 * A length held in points (72 to the inch). Each subclass reads and takes it in its own unit.
 */
public abstract class Unit
{
  private double points;

  protected Unit()
  {
  }

  /** value is in the subclass's own unit. */
  protected Unit(double value)
  {
    points = value * pointsPerUnit();
  }

  /** How many points make one of this unit. */
  protected abstract double pointsPerUnit();

  public void setPoints(double points)
  {
    this.points = points;
  }

  public double getPoints()
  {
    return points;
  }

  /** The length in this unit. */
  public double getUnits()
  {
    return points / pointsPerUnit();
  }
}
