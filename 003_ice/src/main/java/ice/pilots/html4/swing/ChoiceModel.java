/*
 * Drop-down select model that delays writing the choice to the element. setSelectedItem only
 * records the item, with ignoreItemChange forced on. sync later finds the item's index and sets it
 * on the element as a user change. It listens to the combo box's action and focus events, and both
 * of these call sync.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DSelectElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * The combo box model of a drop-down select: the choice is kept in the model and committed to the
 * element when the combo box fires its action, on Enter (sync) or when it loses focus.
 */
class ChoiceModel extends OptionListModel implements ActionListener, FocusListener
{
    ChoiceModel(DSelectElement selectElement)
    {
        super(selectElement);
    }

    public void setSelectedItem(Object item)
    {
        // The flag is saved and restored rather than cleared, so a caller that had set it keeps it
        // set.
        boolean ignore = ignoreItemChange;
        ignoreItemChange = true;
        super.setSelectedItem(item);
        ignoreItemChange = ignore;
    }

    /** Commits the current choice to the element, unless it is already the element's. */
    void sync()
    {
        // While a caller holds the flag, nothing is committed.
        if (ignoreItemChange) return;
        Object item = getSelectedItem();
        int n = getSize();
        for (int i = 0; i < n; i++) {
            // Matching is by option text, so with duplicate texts the first matching option is
            // chosen.
            if (getElementAt(i).equals(item)) {
                // The user change is skipped when the element already has this index, so repeated
                // focus losses don't fire it again.
                if (i != selectElement.getSelectedIndex())
                    selectElement.setSelectedIndexByUser(i);
                return;
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        sync();
    }

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
        sync();
    }
}
