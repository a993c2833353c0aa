/*
 * Exposes a select element's options as list items by their text. It counts and indexes through
 * the element on every call instead of caching. The selected item is kept locally and, unless
 * ignoreItemChange is set, also set on the element as a user change.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The option texts of a select element as a list and combo box model. A selection made through
 * the model goes to the element unless ignoreItemChange is set.
 */
class OptionListModel extends AbstractListModel implements ComboBoxModel
{
    final DSelectElement selectElement;
    boolean ignoreItemChange;
    private Object selected;

    OptionListModel(DSelectElement selectElement)
    {
        this.selectElement = selectElement;
    }

    public int getSize()
    {
        int n = 0;
        // Walks the whole option chain on each call, so the size always reflects the element's
        // current options.
        for (DOptionElement o = selectElement.firstDOption(); o != null; o = selectElement.nextDOption(o))
            n++;
        return n;
    }

    public Object getElementAt(int index)
    {
        DOptionElement o = selectElement.getDOption(index);
        // An option without text appears as an empty string.
        return o == null ? null : o.getTextOrEmptyString();
    }

    public void setSelectedItem(Object item)
    {
        selected = item;
        if (!ignoreItemChange) {
            int n = getSize();
            for (int i = 0; i < n; i++) {
                // The first option whose text equals the item wins, and an item that matches none
                // leaves the element unchanged.
                if (getElementAt(i).equals(item)) {
                    selectElement.setSelectedIndexByUser(i);
                    break;
                }
            }
        }
        // The index range -1, -1 signals a change of the selected item rather than of particular
        // rows.
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem()
    {
        return selected;
    }
}
