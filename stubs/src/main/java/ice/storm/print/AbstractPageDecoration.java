// Stand-in for the rendering engine: a text printed in a page margin (header or footer).
package ice.storm.print;

/**
 * A named text placed at the top or bottom of each printed page, on the left, in the center or on
 * the right. The printer asks getText for each page it paints.
 */
public abstract class AbstractPageDecoration
{
  /** Vertical alignment: in the top margin (header). */
  public static final int TOP = 0;
  /** Vertical alignment: in the bottom margin (footer). */
  public static final int BOTTOM = 1;

  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;

  private String name;
  private int verticalAlignment;
  private int horizontalAlignment;

  protected AbstractPageDecoration(String name, int verticalAlignment, int horizontalAlignment)
  {
    this.name = name;
    this.verticalAlignment = verticalAlignment;
    this.horizontalAlignment = horizontalAlignment;
  }

  /** The very String given to the constructor (callers compare it with ==). */
  public String getName()
  {
    return name;
  }

  public int getVerticalAlignment()
  {
    return verticalAlignment;
  }

  public int getHorizontalAlignment()
  {
    return horizontalAlignment;
  }

  /**
   * The text to print on one page.
   *
   * @param pageIndex the page, counted from 0
   * @param pageCount the number of pages printed
   */
  public abstract String getText(int pageIndex, int pageCount);
}
