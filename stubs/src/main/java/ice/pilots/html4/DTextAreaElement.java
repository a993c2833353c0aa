// Stand-in for the rendering engine's document model: a <textarea>; its initial value is its text.
package ice.pilots.html4;

public class DTextAreaElement extends DElement {
    private String value;

    public DTextAreaElement(DDocument doc, String tag) { super(doc, tag); }

    public String getValue() { return value != null ? value : getTextContent(); }
    public void setValue(String v) { value = v; }
    public boolean getReadOnly() { return hasAttribute("readonly"); }
    public boolean getDisabled() { return hasAttribute("disabled"); }
    public void dispatchSelection(int start, int end) { doc.fire(this, "select"); }

    public void reset() {
        value = null;
        if (painter != null) painter.onElementAttrChange(this, new DAttr("value", getValue()));
    }
}
