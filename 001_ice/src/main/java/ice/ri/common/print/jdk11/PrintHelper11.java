package ice.ri.common.print.jdk11;

import ice.ri.common.print.PrintHelper;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Frame;

/**
 * Prints through java.awt.PrintJob with the older getPrintJob(Frame, String, Properties), for a JDK
 * without JobAttributes.
 */
public class PrintHelper11 extends PrintHelper {

  public PrintHelper11(Viewport viewport, StormPageFormat pageFormat) {
    super(viewport, pageFormat);
  }

  public boolean print(Frame owner) {
    return false;
  }
}
