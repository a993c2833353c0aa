/*
 * Picks the shown settings page from a list of titles on the left of the cards. A title's list
 * position equals its panel's index, because titles are appended in the same order that add
 * numbers the panels. Selecting a title therefore shows the card with the same number.
 */
package ice.ri.common.dialog.awt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A settings dialog with a list of the panel titles on the left; selecting a title shows its panel.
 */
public class ListSettingsDialog extends AbstractSettingsDialog
{
  private List titleList = new List();

  public ListSettingsDialog(Frame owner, String title)
  {
    super(owner, title);
    add(titleList, BorderLayout.WEST);
    titleList.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        // getSelectedIndex is -1 when nothing is selected, so no card change is asked for.
        if (titleList.getSelectedIndex() >= 0) {
          showPanel(titleList.getSelectedIndex());
        }
      }
    });
  }

  protected void addSelector(String title, int index)
  {
    titleList.add(title);
    // The first panel is the one shown at first, so its title starts selected.
    if (index == 0) {
      // A programmatic select fires no item event in AWT, so this only marks the title; CardLayout
      // already shows the first card.
      titleList.select(0);
    }
  }
}
