/*
 * Gets the print job through the Properties form of Toolkit.getPrintJob, passing only the
 * orientation. It hands the job to the shared printJob and reports whether anything was printed.
 */
package ice.ri.common.print.jdk11;

import ice.ri.common.print.PrintHelper;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Frame;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.util.Properties;

/**
 * Prints through java.awt.PrintJob with the older getPrintJob(Frame, String, Properties), for a JDK
 * without JobAttributes.
 */
public class PrintHelper11 extends PrintHelper {

  public PrintHelper11(Viewport viewport, StormPageFormat pageFormat) {
    super(viewport, pageFormat);
  }

  public boolean print(Frame owner) {
    Properties props = new Properties();
    // Paper size is not passed on this path; the job's own page size is read back in printJob.
    props.setProperty("awt.print.orientation",
        pageFormat.getOrientation() == PageFormat.LANDSCAPE ? "landscape" : "portrait");
    // Null means the user cancelled the print dialog.
    PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(owner, getJobTitle(), props);
    if (job == null) {
      return false; // cancelled
    }
    printJob(job);
    return true;
  }
}
