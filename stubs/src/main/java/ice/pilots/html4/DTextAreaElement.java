// Stand-in for the rendering engine's document model: a <textarea>; its initial value is its text.
package ice.pilots.html4;

public class DTextAreaElement extends DElement {
    private String value;

    public DTextAreaElement(DDocument doc, String tag) { super(doc, tag); }

    public String getValue() { return value != null ? value : getTextContent(); }

    /** Sets the value; the painter hears of a change (a control's own edit finds its text equal). */
    public void setValue(String v) {
        if (v != null && v.equals(getValue())) return;
        value = v;
        if (painter != null) painter.onElementAttrChange(this, new DAttr("value", getValue()));
    }

    public boolean getReadOnly() { return hasAttribute("readonly"); }
    public boolean getDisabled() { return hasAttribute("disabled"); }
    public void dispatchSelection(int start, int end) { doc.fire(this, "select"); }

    public void reset() {
        setValue(null);
    }
}
