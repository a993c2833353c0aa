/*
 * Gets the print job through JobAttributes and PageAttributes, so the common print dialog opens
 * with the format's paper and orientation already chosen. It then prints through the shared
 * printJob. A cancelled dialog gives false.
 */
package ice.ri.common.print.jdk13;

import ice.ri.common.print.PrintHelper;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

import java.awt.Frame;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.print.PageFormat;

/**
 * Prints through java.awt.PrintJob with JobAttributes and PageAttributes.
 */
public class PrintHelper13 extends PrintHelper {

  /** The papers of StormPageFormat.PAPER_DISPLAY_NAMES, in its order. */
  private static final PageAttributes.MediaType[] MEDIA = {
    PageAttributes.MediaType.NA_LETTER, PageAttributes.MediaType.NA_LEGAL,
    PageAttributes.MediaType.EXECUTIVE, PageAttributes.MediaType.ISO_A3,
    PageAttributes.MediaType.ISO_A4, PageAttributes.MediaType.ISO_A5,
    PageAttributes.MediaType.ISO_B5};

  public PrintHelper13(Viewport viewport, StormPageFormat pageFormat) {
    super(viewport, pageFormat);
  }

  public boolean print(Frame owner) {
    JobAttributes jobAttributes = new JobAttributes();
    // Asks for the common cross-platform print dialog.
    jobAttributes.setDialog(JobAttributes.DialogType.COMMON);
    PageAttributes pageAttributes = new PageAttributes();
    // The format's paper and orientation are what the dialog starts from.
    int paper = StormPageFormat.findPageSize(new java.awt.Dimension(
        (int) pageFormat.getPageWidth(), (int) pageFormat.getPageHeight()));
    pageAttributes.setMedia(MEDIA[paper]);
    pageAttributes.setOrientationRequested(pageFormat.getOrientation() == PageFormat.LANDSCAPE
        ? PageAttributes.OrientationRequestedType.LANDSCAPE
        : PageAttributes.OrientationRequestedType.PORTRAIT);
    // Null means the dialog was cancelled.
    PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(owner, getJobTitle(), jobAttributes,
        pageAttributes);
    if (job == null) {
      return false; // cancelled
    }
    printJob(job);
    return true;
  }
}
