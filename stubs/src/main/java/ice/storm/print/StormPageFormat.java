// Stand-in for the rendering engine: the page settings a printer paginates with.
package ice.storm.print;

import ice.util.unit.Unit;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

/**
 * Paper size, orientation, margins, scale and header/footer decorations for printing. All
 * lengths are in points (72 to the inch). Orientation 1 is portrait and 0 landscape, as in
 * java.awt.print.PageFormat; margin sides are 1 top, 2 left, 3 bottom, 4 right. The default is
 * Letter, portrait, with half-inch margins.
 */
public class StormPageFormat implements Cloneable
{
  private static final int LANDSCAPE = 0;
  private static final int PORTRAIT = 1;

  private static final double MM = 72.0 / 25.4;

  /** Paper names, in the order of PAPER_SIZES and of the indexes findPageSize and setPageSize use. */
  public static String[] PAPER_DISPLAY_NAMES = {
    "Letter", "Legal", "Executive", "A3", "A4", "A5", "B5"};

  /** Portrait width and height in points of each paper in PAPER_DISPLAY_NAMES. */
  private static final double[][] PAPER_SIZES = {
    {612, 792}, {612, 1008}, {522, 756}, {297 * MM, 420 * MM}, {210 * MM, 297 * MM},
    {148 * MM, 210 * MM}, {176 * MM, 250 * MM}};

  /** Width and height of the page held upright. */
  private double paperWidth = PAPER_SIZES[0][0];
  private double paperHeight = PAPER_SIZES[0][1];
  private int orientation = PORTRAIT;
  /** Indexed by side, 1 to 4; element 0 is unused. */
  private double[] margins = {0, 36, 36, 36, 36};
  private double scale = 1.0;
  private boolean scaleToFit;
  private int framePrintFormat = 3;
  private int selectedViewportIndex;
  private Vector decorations = new Vector();
  private Font headerFooterFont = new Font("SansSerif", Font.PLAIN, 10);
  private int pageSetupDialogUnit;
  private boolean backgroundVisible;
  private boolean htmlSmartPaging;
  private boolean imageableAreaChanged;

  /**
   * The index in PAPER_DISPLAY_NAMES of the paper whose width and height, truncated to whole
   * points, equal the given size in either orientation. A size that matches no paper gives the
   * closest one (smallest sum of the width and height differences), so the result is never -1.
   */
  public static int findPageSize(Dimension size)
  {
    int closest = 0;
    int closestDistance = Integer.MAX_VALUE;
    for (int i = 0; i < PAPER_SIZES.length; i++) {
      int w = (int) PAPER_SIZES[i][0];
      int h = (int) PAPER_SIZES[i][1];
      int distance = Math.min(Math.abs(size.width - w) + Math.abs(size.height - h),
                              Math.abs(size.width - h) + Math.abs(size.height - w));
      if (distance == 0) {
        return i;
      }
      if (distance < closestDistance) {
        closest = i;
        closestDistance = distance;
      }
    }
    return closest;
  }

  /** Sets the paper to the PAPER_DISPLAY_NAMES entry at index, keeping the orientation. */
  public void setPageSize(int index)
  {
    paperWidth = PAPER_SIZES[index][0];
    paperHeight = PAPER_SIZES[index][1];
    imageableAreaChanged = true;
  }

  /** Sets the page size as seen in the present orientation. */
  public void setPageSize(Unit width, Unit height)
  {
    if (orientation == LANDSCAPE) {
      paperWidth = height.getPoints();
      paperHeight = width.getPoints();
    } else {
      paperWidth = width.getPoints();
      paperHeight = height.getPoints();
    }
    imageableAreaChanged = true;
  }

  /** The width of the page as it is printed: the paper's height when landscape. */
  public double getPageWidth()
  {
    return orientation == LANDSCAPE ? paperHeight : paperWidth;
  }

  public double getPageHeight()
  {
    return orientation == LANDSCAPE ? paperWidth : paperHeight;
  }

  public int getOrientation()
  {
    return orientation;
  }

  /** 1 portrait, 0 landscape. */
  public void setOrientation(int orientation)
  {
    this.orientation = orientation;
    imageableAreaChanged = true;
  }

  /** Landscape when the size is wider than high, else portrait. */
  public void setOrientation(Dimension pageSize)
  {
    setOrientation(pageSize.width > pageSize.height ? LANDSCAPE : PORTRAIT);
  }

  /** The margin in points on a side: 1 top, 2 left, 3 bottom, 4 right. */
  public double getMargin(int side)
  {
    return margins[side];
  }

  public void setMargin(Unit margin, int side)
  {
    margins[side] = margin.getPoints();
    imageableAreaChanged = true;
  }

  /** The page width less the left and right margins; it starts at the left margin. */
  public double getImageableWidth()
  {
    return Math.max(0, getPageWidth() - margins[2] - margins[4]);
  }

  /** The page height less the top and bottom margins; it starts at the top margin. */
  public double getImageableHeight()
  {
    return Math.max(0, getPageHeight() - margins[1] - margins[3]);
  }

  /** Tells the printer that it must lay out again for a new imageable area. */
  public void setImageableAreaChangedFlag(boolean changed)
  {
    imageableAreaChanged = changed;
  }

  public boolean isImageableAreaChanged()
  {
    return imageableAreaChanged;
  }

  /** The print scale, 1.0 being 100%. */
  public double getScale()
  {
    return scale;
  }

  public void setScale(double scale)
  {
    this.scale = scale;
  }

  public boolean isScaleToFitEnabled()
  {
    return scaleToFit;
  }

  public void setScaleToFitEnabled(boolean scaleToFit)
  {
    this.scaleToFit = scaleToFit;
  }

  /** 3 prints the frames as laid out on screen, 1 each frame on its own. */
  public int getFramePrintFormat()
  {
    return framePrintFormat;
  }

  public void setFramePrintFormat(int framePrintFormat)
  {
    this.framePrintFormat = framePrintFormat;
  }

  public int getSelectedViewportIndex()
  {
    return selectedViewportIndex;
  }

  public void setSelectedViewportIndex(int selectedViewportIndex)
  {
    this.selectedViewportIndex = selectedViewportIndex;
  }

  /** The decorations themselves, not a copy: changes to this Vector change the format. */
  public Vector getDecoration()
  {
    return decorations;
  }

  public void addDecoration(AbstractPageDecoration decoration)
  {
    decorations.addElement(decoration);
  }

  public Font getHeaderFooterFont()
  {
    return headerFooterFont;
  }

  public void setHeaderFooterFont(Font headerFooterFont)
  {
    this.headerFooterFont = headerFooterFont;
  }

  /** The unit the page setup dialog shows margins in: 0 points, 1 millimeters, 2 inches. */
  public int getPageSetupDialogUnit()
  {
    return pageSetupDialogUnit;
  }

  public void setPageSetupDialogUnit(int pageSetupDialogUnit)
  {
    this.pageSetupDialogUnit = pageSetupDialogUnit;
  }

  public boolean isBackgroundVisible()
  {
    return backgroundVisible;
  }

  public void setBackgroundVisible(boolean backgroundVisible)
  {
    this.backgroundVisible = backgroundVisible;
  }

  public boolean isHtmlSmartPagingEnabled()
  {
    return htmlSmartPaging;
  }

  public void setHtmlSmartPaging(boolean htmlSmartPaging)
  {
    this.htmlSmartPaging = htmlSmartPaging;
  }

  /** A copy with its own margins and decorations list; the decorations themselves are shared. */
  public Object clone()
  {
    try {
      StormPageFormat copy = (StormPageFormat) super.clone();
      copy.margins = (double[]) margins.clone();
      copy.decorations = (Vector) decorations.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
