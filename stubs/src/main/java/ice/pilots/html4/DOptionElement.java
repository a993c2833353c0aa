// Stand-in for the rendering engine's document model: an <option> of a select.
package ice.pilots.html4;

public class DOptionElement extends DElement {
    boolean selected;

    public DOptionElement(DDocument doc, String tag) { super(doc, tag); }

    public String getText() {
        String t = getTextContent();
        return t == null ? null : t.trim();
    }

    public String getTextOrEmptyString() {
        String t = getText();
        return t == null ? "" : t;
    }

    /** The value sent with the form: the value attribute, or the text. */
    public String getValue() {
        String v = getAttribute("value");
        return v != null ? v : getTextOrEmptyString();
    }

    public boolean getSelected() { return selected; }
}
