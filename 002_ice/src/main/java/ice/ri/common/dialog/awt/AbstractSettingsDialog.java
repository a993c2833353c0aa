/*
 * Gathers settings panels into card pages of a modal dialog, with OK and Cancel applied to all of
 * them. The overridden add files each panel under its position, both as a card name and as the
 * index handed to the subclass's addSelector. The subclass's selector then calls showPanel with
 * that index. The list of panels is the shared state that the button listener walks when either
 * button is pressed.
 */
package ice.ri.common.dialog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A modal dialog holding settings panels, one shown at a time, with OK and Cancel buttons at the
 * bottom. OK saves every panel and Cancel cancels every panel, in the order they were added;
 * either then closes the dialog. Subclasses supply the control that picks the panel shown.
 */
public abstract class AbstractSettingsDialog extends Dialog
{
  private Vector panels = new Vector();
  private CardLayout cardLayout = new CardLayout();
  private Panel cards = new Panel(cardLayout);
  private Button okButton = new Button("OK");
  private Button cancelButton = new Button("Cancel");

  protected AbstractSettingsDialog(Frame owner, String title)
  {
    // The true makes the dialog modal, so showing it blocks the caller until a button hides it.
    super(owner, title, true);
    setLayout(new BorderLayout());
    // The two-argument add bypasses the overridden add(Component), so layout parts are never taken
    // for settings panels.
    add(cards, BorderLayout.CENTER);

    Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    add(buttons, BorderLayout.SOUTH);

    // One listener serves both buttons, and any source other than okButton counts as Cancel. Every
    // panel is handled in add order before the dialog is hidden and disposed.
    ActionListener buttonListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        for (int i = 0; i < panels.size(); i++) {
          AbstractSettingsDialogPanel panel = (AbstractSettingsDialogPanel) panels.elementAt(i);
          if (e.getSource() == okButton) {
            panel.save();
          } else {
            panel.cancel();
          }
        }
        setVisible(false);
        dispose();
      }
    };
    okButton.addActionListener(buttonListener);
    cancelButton.addActionListener(buttonListener);
  }

  /**
   * A settings panel becomes the next page of the dialog, the first one added being shown first;
   * other components are added as to any Dialog.
   */
  public Component add(Component component)
  {
    if (!(component instanceof AbstractSettingsDialogPanel)) {
      return super.add(component);
    }
    AbstractSettingsDialogPanel panel = (AbstractSettingsDialogPanel) component;
    // The position is taken before the append. For example, the third panel gets index 2 and card
    // name "2", which showPanel(2) turns back into the same card.
    int index = panels.size();
    panels.addElement(panel);
    cards.add(panel, String.valueOf(index));
    // This is called after the card exists, so the selector can show its panel straight away.
    addSelector(panel.getTitle(), index);
    return component;
  }

  /**
   * The number of buttons shown, in the order OK, Cancel: 1 shows OK only, 2 or more both, 0 none.
   * Both show until this is called.
   */
  public void setButtonDisplay(int buttons)
  {
    // For example, 1 hides Cancel only, and 0 hides both, which leaves no button that closes the
    // dialog.
    okButton.setVisible(buttons >= 1);
    cancelButton.setVisible(buttons >= 2);
  }

  /** Sized to its contents and centered on the owner each time it is shown. */
  public void setVisible(boolean visible)
  {
    if (visible) {
      // Packing on every show picks up panels added since the last show.
      pack();
      setLocationRelativeTo(getOwner());
    }
    super.setVisible(visible);
  }

  /** Offers the panel added at index under its title. */
  protected abstract void addSelector(String title, int index);

  /** Shows the panel added at index. */
  protected void showPanel(int index)
  {
    // An index with no card leaves the shown card as it is, as CardLayout does for unknown names.
    cardLayout.show(cards, String.valueOf(index));
  }
}
