// Stand-in for the rendering engine: the page number printed in a page margin.
package ice.storm.print;

/** Prints "Page n of m", n counted from 1. */
public class PageNumberPageDecoration extends AbstractPageDecoration
{
  public PageNumberPageDecoration(String name, int verticalAlignment, int horizontalAlignment)
  {
    super(name, verticalAlignment, horizontalAlignment);
  }

  public String getText(int pageIndex, int pageCount)
  {
    return "Page " + (pageIndex + 1) + " of " + pageCount;
  }
}
