package ice.ri.common.print;

import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Frame;

/**
 * Prints the document of a viewport with a page format. PrintUtilities.getPrintHelper picks the
 * implementation the JDK supports.
 */
public abstract class PrintHelper {

  protected final Viewport viewport;
  protected final StormPageFormat pageFormat;

  protected PrintHelper(Viewport viewport, StormPageFormat pageFormat) {
    this.viewport = viewport;
    this.pageFormat = pageFormat;
  }

  /**
   * Asks for a print job (the user may cancel it) and prints every page; false when nothing was
   * printed.
   */
  public abstract boolean print(Frame owner);
}
