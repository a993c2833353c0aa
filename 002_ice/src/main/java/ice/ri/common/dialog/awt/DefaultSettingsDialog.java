/*
 * Picks the shown settings page with a row of buttons placed above the cards. Each button
 * remembers the index of its panel and calls showPanel with it, so the buttons appear in the order
 * the panels were added.
 */
package ice.ri.common.dialog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A settings dialog with a row of buttons along the top, one for each panel, named by its title.
 */
public class DefaultSettingsDialog extends AbstractSettingsDialog
{
  /**
   * Field initialisers run after the superclass constructor, which is fine because panels can only
   * be added once construction is done.
   */
  private Panel selectorPanel = new Panel(new FlowLayout(FlowLayout.LEFT));

  public DefaultSettingsDialog(Frame owner, String title)
  {
    super(owner, title);
    add(selectorPanel, BorderLayout.NORTH);
  }

  protected void addSelector(String title, final int index)
  {
    // The index is captured per button, so each button shows the same panel no matter how many
    // more are added later.
    Button button = new Button(title);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showPanel(index);
      }
    });
    selectorPanel.add(button);
  }
}
