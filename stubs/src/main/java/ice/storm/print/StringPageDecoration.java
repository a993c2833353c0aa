// Stand-in for the rendering engine: a fixed text printed in a page margin.
package ice.storm.print;

/** Prints the same text on every page. */
public class StringPageDecoration extends AbstractPageDecoration
{
  private String text;

  public StringPageDecoration(String name, String text, int verticalAlignment,
                              int horizontalAlignment)
  {
    super(name, verticalAlignment, horizontalAlignment);
    this.text = text;
  }

  public String getText(int pageIndex, int pageCount)
  {
    return text;
  }
}
