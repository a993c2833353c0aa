// Stand-in for the rendering engine's document model: a <select> and its options. The painter (the
// form control) hears of selection and option changes.
package ice.pilots.html4;

import java.util.Vector;

public class DSelectElement extends DElement {
    /** The painter of a select: told when the options or their selection change. */
    public interface SelectPainter extends ObjectPainter {
        void onOptionSelectionChange();
        void onOptionAttrChange(DOptionElement option, DAttr attr);
        void onOptionStructChange();
    }

    public DSelectElement(DDocument doc, String tag) { super(doc, tag); }

    /** The options, in document order. */
    public Vector getOptions() {
        Vector v = new Vector();
        collect(this, v);
        return v;
    }

    private static void collect(DNode n, Vector v) {
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            if (c instanceof DOptionElement) v.addElement(c);
            else collect(c, v);
        }
    }

    /** Selects the options marked selected, or the first one of a single select. */
    void init() {
        Vector o = getOptions();
        boolean any = false;
        for (int i = 0; i < o.size(); i++) {
            DOptionElement op = (DOptionElement) o.elementAt(i);
            op.selected = op.hasAttribute("selected") && (getMultiple() || !any);
            any |= op.selected;
        }
        if (!any && !getMultiple() && getAttributeAsInt("size") <= 1 && o.size() > 0)
            ((DOptionElement) o.elementAt(0)).selected = true;
    }

    public boolean getMultiple() { return hasAttribute("multiple"); }
    public boolean getDisabled() { return hasAttribute("disabled"); }

    public DOptionElement getDOption(int i) {
        Vector o = getOptions();
        return i >= 0 && i < o.size() ? (DOptionElement) o.elementAt(i) : null;
    }

    public DOptionElement firstDOption() { return getDOption(0); }

    public DOptionElement nextDOption(DOptionElement op) {
        Vector o = getOptions();
        int i = o.indexOf(op);
        return i >= 0 && i + 1 < o.size() ? (DOptionElement) o.elementAt(i + 1) : null;
    }

    public int getSelectedIndex() {
        Vector o = getOptions();
        for (int i = 0; i < o.size(); i++) if (((DOptionElement) o.elementAt(i)).selected) return i;
        return -1;
    }

    /** Sets the selection without events (a script or a reset). */
    public void setSelectedIndex(int index) {
        Vector o = getOptions();
        for (int i = 0; i < o.size(); i++) ((DOptionElement) o.elementAt(i)).selected = i == index;
        if (painter instanceof SelectPainter) ((SelectPainter) painter).onOptionSelectionChange();
    }

    /**
     * The user picked an option: a single select selects only it, a multiple select toggles it;
     * a change event follows.
     */
    public void setSelectedIndexByUser(int index) {
        DOptionElement op = getDOption(index);
        if (op == null) return;
        if (getMultiple()) op.selected = !op.selected;
        else {
            if (op.selected) return;
            Vector o = getOptions();
            for (int i = 0; i < o.size(); i++) ((DOptionElement) o.elementAt(i)).selected = i == index;
        }
        doc.fire(this, "change");
    }

    public void reset() {
        init();
        if (painter instanceof SelectPainter) ((SelectPainter) painter).onOptionSelectionChange();
    }
}
