// Stand-in for the rendering engine's scroll box: an element with overflow auto or scroll and a
// height; its object box is painted by the pane's scroller.
package ice.pilots.html4;

public class ScrollBox extends CSSBox {
    ObjectBox objectBox;

    public ScrollBox(CSSLayout layout, DElement element) { super(layout, element); }

    public ObjectBox getObjectBox() { return objectBox; }
}
