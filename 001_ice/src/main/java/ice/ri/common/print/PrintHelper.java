/*
 * Prints a viewport's document with a StormPageFormat. Subclasses implement print by getting an
 * AWT PrintJob in their own way and passing it to printJob. printJob writes the job's page size
 * and orientation into the shared format, picks the viewports to print, and ends the job however
 * printing goes. For each viewport, printViewport asks its pilot for a printer, refreshes
 * decorations, adjusts the scale and draws each page on a Graphics of its own. The format is
 * changed in place, so the caller sees the job's page size afterwards.
 */
package ice.ri.common.print;

import ice.storm.Pilot;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.util.unit.PointUnit;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.util.Vector;

/**
 * Prints the document of a viewport with a page format. PrintUtilities.getPrintHelper picks the
 * implementation the JDK supports.
 */
public abstract class PrintHelper {

  protected final Viewport viewport;
  /**
   * Shared with the caller and changed by printJob.
   */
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

  /** The title of the job: the document's location. */
  protected String getJobTitle() {
    String location = viewport.getLocation();
    return location != null ? location : "document";
  }

  /**
   * Takes the page size and orientation from the job's page, then prints every page of the
   * viewport's printer, one Graphics per page: each frame on its own for frame print format 1,
   * the page as laid out otherwise. Ends the job.
   */
  protected void printJob(PrintJob job) {
    try {
      Dimension page = job.getPageDimension();
      // The page the job actually got overrides the format's size and orientation, so layout fits
      // the real paper.
      pageFormat.setOrientation(page);
      pageFormat.setPageSize(new PointUnit(page.width), new PointUnit(page.height));
      Vector viewports = new Vector();
      // With frame print format 1 and a frameset, every frame prints on its own pages. Otherwise
      // the viewport prints as laid out.
      if (pageFormat.getFramePrintFormat() == 1 && PrintUtilities.isFrameset(viewport)) {
        viewport.getViewAndAllChildren(viewports);
        viewports.removeElementAt(0); // the frameset itself
      } else {
        viewports.addElement(viewport);
      }
      for (int k = 0; k < viewports.size(); k++) {
        printViewport(job, (Viewport) viewports.elementAt(k));
      }
    } finally {
      // The job ends even when a pilot throws.
      job.end();
    }
  }

  private void printViewport(PrintJob job, Viewport vp) {
    Pilot pilot = vp.getPilot();
    // A viewport without a pilot, or whose pilot gives no printer, adds no pages.
    StormPrinter printer = pilot == null ? null : pilot.createPrinter();
    if (printer == null) {
      return; // this pilot can't print
    }
    // Decorations are refreshed per viewport, so they reflect the viewport being printed.
    PrintUtilities.refreshPageDecoration(vp, pageFormat);
    // Scale is fitted to this printer's content width before the format is handed over.
    PrintUtilities.adjustScale(pageFormat, printer.getDimension().width);
    printer.setStormPageFormat(pageFormat);
    for (int i = 0; i < printer.getPageCount(); i++) {
      Graphics g = job.getGraphics();
      printer.printPage(g, i);
      // Each getGraphics starts a new page of the AWT job; disposing it finishes that page.
      g.dispose();
    }
    printer.dispose();
  }
}
