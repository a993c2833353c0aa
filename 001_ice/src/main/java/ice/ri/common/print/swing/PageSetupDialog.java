/*
 * Forwards the Swing page setup's decoration refresh to the AWT page setup dialog, so both
 * toolkits refresh page decorations the same way.
 */
package ice.ri.common.print.swing;

import ice.storm.Viewport;
import ice.storm.print.StormPageFormat;

/**
 * The page setup of the Swing toolkit. PrintUtilities calls only refreshPageDecoration, which
 * refreshes the decorations as the AWT dialog does.
 */
public class PageSetupDialog {

  public static void refreshPageDecoration(Viewport viewport, StormPageFormat pageFormat) {
    ice.ri.common.print.awt.PageSetupDialog.refreshPageDecoration(viewport, pageFormat);
  }
}
