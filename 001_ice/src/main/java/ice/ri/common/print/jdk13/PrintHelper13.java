package ice.ri.common.print.jdk13;

import ice.ri.common.print.PrintHelper;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Frame;

/**
 * Prints through java.awt.PrintJob with JobAttributes and PageAttributes.
 */
public class PrintHelper13 extends PrintHelper {

  public PrintHelper13(Viewport viewport, StormPageFormat pageFormat) {
    super(viewport, pageFormat);
  }

  public boolean print(Frame owner) {
    return false;
  }
}
