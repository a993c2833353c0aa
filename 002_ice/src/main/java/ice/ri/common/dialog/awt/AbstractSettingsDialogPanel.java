/*
 * Base for one page of the settings dialog. It holds the title that the dialog's selector shows
 * and the dialog it belongs to, so subclasses can reach the dialog. The dialog calls save or
 * cancel on each page in turn when its buttons are pressed.
 */
package ice.ri.common.dialog.awt;

import java.awt.Panel;

/**
 * One page of an AbstractSettingsDialog, offered under its title. The dialog calls save when OK
 * is pressed and cancel when Cancel is pressed.
 */
public abstract class AbstractSettingsDialogPanel extends Panel
{
  /**
   * Set once by the constructor; it is left as given, including null.
   */
  protected AbstractSettingsDialog parentDialog;
  private String title;
  private boolean hasChanged;

  public AbstractSettingsDialogPanel(String title, AbstractSettingsDialog parentDialog)
  {
    this.title = title;
    this.parentDialog = parentDialog;
  }

  public String getTitle()
  {
    return title;
  }

  /** Marks whether the controls hold edits that are not saved yet. */
  protected void setHasChanged(boolean hasChanged)
  {
    this.hasChanged = hasChanged;
  }

  /** Stores the controls' values. The dialog does not use the result. */
  public abstract boolean save();

  /** Drops unsaved edits. The dialog does not use the result. */
  public abstract boolean cancel();
}
