// Stand-in for the rendering engine's layout of a document: builds the box tree for a width and
// paints it. Plain flow layout: blocks stack, inline text wraps by font metrics.
package ice.pilots.html4;

import java.awt.Graphics;

public class CSSLayout {
    public int zoom = 256;
    public DDocument doc;
    public CSSBox root;
    int docWidth, docHeight;
    final DocPaneXml pane;

    public CSSLayout(DDocument doc, DocPaneXml pane) {
        this.doc = doc;
        this.pane = pane;
    }

    /** Lays the document out for the width; the result is in root, docWidth and docHeight. */
    public void layout(int width, int height) {
        // TODO core
    }

    public int getDocWidth() { return docWidth; }
    public int getDocHeight() { return docHeight; }

    /** Paints the boxes that meet g's clip (document coordinates). */
    public void paint(Graphics g) {
        // TODO core
    }

    boolean isVisible(ObjectBox b) { return true; }

    void reqReflow() { }
}
