// Stand-in for the rendering engine's document model: an <input> with its current value and checked
// state (the attributes keep the initial ones, which a form reset restores).
package ice.pilots.html4;

public class DInputElement extends DElement {
    private String value;
    private boolean checked;

    public DInputElement(DDocument doc, String tag) { super(doc, tag); }

    void init() {
        value = getAttribute("value");
        checked = hasAttribute("checked");
    }

    public String getType() {
        String t = getAttribute("type");
        return t == null ? "text" : t.toLowerCase();
    }

    public String getValue() { return value != null ? value : ""; }

    /** Sets the value; the painter hears of a change (a control's own edit finds its text equal). */
    public void setValue(String v) {
        if (v == null ? value == null : v.equals(value)) return;
        value = v;
        if (painter != null) painter.onElementAttrChange(this, new DAttr("value", v));
    }

    public boolean getChecked() { return checked; }

    /** Checks or unchecks; checking a radio unchecks the others of its name in the form. */
    public void setChecked(boolean c) {
        if (checked == c) return;
        checked = c;
        if (c && "radio".equals(getType()) && getName() != null && doc != null) doc.uncheckRadios(this);
        if (painter != null) painter.onElementAttrChange(this, new DAttr("checked", c ? "checked" : null));
    }

    public boolean getDisabled() { return hasAttribute("disabled"); }
    public boolean getReadOnly() { return hasAttribute("readonly"); }

    /** maxlength, or -1 when there is none. */
    public int getMaxLength() { return getAttributeAsInt("maxlength"); }

    public void dispatchSelection(int start, int end) { doc.fire(this, "select"); }
    public void dispatchChange() { doc.fire(this, "change"); }

    /** Restores the initial value and checked state. */
    public void reset() {
        setValue(getAttribute("value"));
        setChecked(hasAttribute("checked"));
    }
}
