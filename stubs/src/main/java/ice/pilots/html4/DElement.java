// Stand-in for the rendering engine's document model: an element with its attributes. An
// attribute change is passed on to the element's painter (its form control).
package ice.pilots.html4;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DElement extends DNode {
    private final String tagName;
    final LinkedHashMap attrs = new LinkedHashMap();
    /** The painter of this element's box (a form control), when it has one. */
    public ObjectPainter painter;
    /** The line of the document source where the element's content starts (0 when unknown). */
    public int sourceLine;

    public DElement(DDocument doc, String tagName) {
        super(doc, HtmlNames.elementId(tagName), null);
        this.tagName = tagName.toLowerCase();
    }

    public String getTagName() { return tagName; }
    public String getNodeName() { return tagName; }
    public short getNodeType() { return ELEMENT_NODE; }

    public String getAttribute(String name) { return (String) attrs.get(name.toLowerCase()); }

    /** The attribute with that numeric id (HtmlNames.ATTRIBUTES). */
    public String getAttribute(int attrId) {
        return attrId > 0 && attrId < HtmlNames.ATTRIBUTES.length ? getAttribute(HtmlNames.ATTRIBUTES[attrId]) : null;
    }

    public boolean hasAttribute(String name) { return attrs.containsKey(name.toLowerCase()); }

    /** The attribute as a whole number; -1 when it is missing or not a number. */
    public int getAttributeAsInt(String name) {
        String v = getAttribute(name);
        if (v == null) return -1;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return -1; }
    }

    public void setAttribute(String name, String value) {
        attrs.put(name.toLowerCase(), value);
        attrChanged(name, value);
    }

    public void removeAttribute(String name) {
        attrs.remove(name.toLowerCase());
        attrChanged(name, null);
    }

    void attrChanged(String name, String value) {
        changed();
        if (painter != null) painter.onElementAttrChange(this, new DAttr(name.toLowerCase(), value));
    }

    /** Iterates the attribute names, in document order. */
    public Iterator attributeNames() { return attrs.keySet().iterator(); }

    public String getName() { return getAttribute("name"); }
    public String getId() { return getAttribute("id"); }

    /** The nearest ancestor (or this) with the element id. */
    public DElement ancestor(int id) {
        for (DNode n = this; n != null; n = n.parent)
            if (n instanceof DElement && n.nameId == id) return (DElement) n;
        return null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(tagName);
        for (Iterator i = attrs.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
        return sb.toString();
    }
}
