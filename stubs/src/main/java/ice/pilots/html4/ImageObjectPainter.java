// Stand-in for the rendering engine's painter of an <img>: draws the image read with ImageIO at the
// box's size, or a plain frame with the alt text when it can't be read; g is at the box's top left.
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Image;

public class ImageObjectPainter implements ObjectPainter {
    private final Image image;
    private final String alt;
    private final int prefWidth, prefHeight;
    private ObjectBox box;
    private int width, height;

    public ImageObjectPainter(Image image, String alt, int prefWidth, int prefHeight) {
        this.image = image;
        this.alt = alt;
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
        width = prefWidth;
        height = prefHeight;
    }

    public Image getImage() { return image; }

    public void onElementAttrChange(DElement element, DAttr attr) { }
    public void dispose() { }
    public void setBox(ObjectBox box) { this.box = box; }
    public ObjectBox getBox() { return box; }
    public int getPrefWidth() { return prefWidth; }
    public int getPrefHeight() { return prefHeight; }

    public void setPainterSize(int w, int h) {
        width = w;
        height = h;
    }

    public void draw(Graphics g) {
        if (box == null) return;
        if (image != null) {
            g.drawImage(image, 0, 0, width, height, null);
        } else {
            g.setColor(java.awt.Color.gray);
            g.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            g.drawRect(0, 0, width - 1, height - 1);
            if (alt != null) g.drawString(alt, 3, Math.min(height - 3, 14));
        }
    }

    public void syncDom(int x, int y, boolean show) { }
}
