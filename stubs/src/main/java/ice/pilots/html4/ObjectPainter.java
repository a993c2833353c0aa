// Stand-in for the rendering engine's painter of an object box (a form control, an image, a
// scroll box): sized by the layout, placed with syncDom.
package ice.pilots.html4;

import java.awt.Graphics;

public interface ObjectPainter {
    void onElementAttrChange(DElement element, DAttr attr);
    void dispose();
    void setBox(ObjectBox box);
    ObjectBox getBox();
    int getPrefWidth();
    int getPrefHeight();
    void setPainterSize(int width, int height);
    /** Paints what the component doesn't paint itself, from (0, 0): g is at the box's top left. */
    void draw(Graphics g);
    /** Moves the painter to (x, y) in the pane and shows or hides it. */
    void syncDom(int x, int y, boolean show);
}
