package ice.ri.common.print;

import ice.pilots.html4.DNode;
import ice.pilots.html4.ThePilot;
import ice.ri.common.print.awt.PageSetupDialog;
import ice.ri.common.print.jdk11.PrintHelper11;
import ice.ri.common.print.jdk13.PrintHelper13;
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;
import ice.util.Defs;

import org.w3c.dom.Node;

/**
 * Static helpers for scaling, frame detection and page decoration that the print dialogs share.
 */
public final class PrintUtilities {

  private PrintUtilities() {
  }
  /**
   * determine whether a page scale is needed to fit the
   * document width into the printer layout imageable width.
   * NOTE: scaling will be applied only if original imageable width
   * is less then the document width.
   */
  public static void adjustScale(StormPageFormat stormPageFormat, double layout_width) {
    // When scale-to-fit is off, the current scale is left as it is.
    if (stormPageFormat.isScaleToFitEnabled()) {
      if (layout_width > stormPageFormat.getImageableWidth()) {
        // Shrinks only: a layout 800 wide on an imageable width of 600 gives 600 / 800 = 0.75, and
        // a narrower layout keeps 1.0.
        double s = (1.0 / layout_width) * stormPageFormat.getImageableWidth();
        stormPageFormat.setScaleToFitEnabled(true);
        stormPageFormat.setScale(s);
      } else {
        stormPageFormat.setScale(1.0);
      }
    }
  }

  public static PrintHelper getPrintHelper(Viewport vp, StormPageFormat stormPageFormat) {
    // the JDK 1.3 helper is used only if JobAttributes is available
    Class cls = Defs.getClass("java.awt.JobAttributes");
    if (cls != null) {
      return new PrintHelper13(vp, stormPageFormat);
    } else {
      return new PrintHelper11(vp, stormPageFormat);
    }
  }
  
  /*
   * a simple test of whether a document is a frameset.
   */
  public static boolean isFrameset(final Viewport viewport){
    boolean isFrameset = false;
    Pilot p = viewport.getPilot();
    if (p instanceof ThePilot) {
      ThePilot pp = (ThePilot) p;
      Node n = pp.getDDocument().getDocumentDElement();
      if (n != null) {
        // Only direct children of the document element are checked; the first body or frameset
        // decides, and neither means false.
        for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) {
              // Every child is cast to DNode, so a child of another type throws
              // ClassCastException.
              int nameId = ((DNode)n).getNameId();
              if (nameId == 13) { // body
                  break;
              } else if (nameId == 34) { // frameset
                  isFrameset =  true;
                  break;
              }            
        }
      }
    }
    return isFrameset;
  }
  
  /** 
   * Refreshes the page decoration using the page setup dialog
   * of the component toolkit in use.
   */
  public static void refreshPageDecoration(Viewport viewport, StormPageFormat pageFormat) {
     StormBase sb = viewport.getPilot().getStorm();
     String toolkit = sb.getComponentToolkitName();
     // Any toolkit name other than "awt" uses the Swing dialog.
     if (toolkit.equals("awt")) {
        PageSetupDialog 
             .refreshPageDecoration(viewport,pageFormat);
     } else { // swing
        ice.ri.common.print.swing.PageSetupDialog 
             .refreshPageDecoration(viewport,pageFormat);
     }
  }
  
}
