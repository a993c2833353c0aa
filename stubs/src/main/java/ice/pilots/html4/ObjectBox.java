// Stand-in for the rendering engine's box of a replaced object (form control, image, iframe,
// scroll box), painted by its ObjectPainter.
package ice.pilots.html4;

public class ObjectBox extends CSSBox {
    ObjectPainter painter;
    CSSAttribs attribs;
    ScrollBox scrollBox;

    public ObjectBox(CSSLayout layout, ObjectPainter painter, CSSAttribs attribs) {
        super(layout, null);
        this.painter = painter;
        this.attribs = attribs;
    }

    public ObjectPainter getObjectPainter() { return painter; }
    public CSSAttribs getCSSAttribs() { return attribs; }

    /** The scroll box this box is inside, or null. */
    public ScrollBox getAncestorScrollBox() {
        for (CSSBox b = parentBox; b != null; b = b.parentBox)
            if (b instanceof ScrollBox && ((ScrollBox) b).objectBox != this) return (ScrollBox) b;
        return null;
    }

    /** The map named by the element's usemap attribute, or null. */
    public DMapElement getUsemap() {
        DElement e = parentBox == null ? null : parentBox.element;
        String name = e == null ? null : e.getAttribute("usemap");
        if (name == null || cssLayout == null) return null;
        if (name.startsWith("#")) name = name.substring(1);
        java.util.Vector maps = new java.util.Vector();
        DDocument.findAll(cssLayout.doc, HtmlNames.MAP, maps);
        for (int i = 0; i < maps.size(); i++) {
            DMapElement m = (DMapElement) maps.elementAt(i);
            if (name.equals(m.getName()) || name.equals(m.getId())) return m;
        }
        return null;
    }

    public boolean checkIfVisible() { return cssLayout == null || cssLayout.isVisible(this); }

    /** The painter's size changed: the document is laid out again. */
    public void invalidate() { if (cssLayout != null) cssLayout.invalidate(); }

    public void reqReflow() { if (cssLayout != null) cssLayout.reqReflow(); }
}
