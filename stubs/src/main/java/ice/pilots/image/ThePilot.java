// Stand-in for the rendering engine's image pilot: shows one image read with ImageIO.
package ice.pilots.image;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ScrollPane;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

public class ThePilot extends Pilot {
    private BufferedImage image;
    private ScrollPane pane;

    public void setContent(ContentLoader loader) throws Exception {
        image = ImageIO.read(loader.getInputStream());
        if (image == null) throw new java.io.IOException("Not an image: " + loader.getLocation());
        if (java.awt.GraphicsEnvironment.isHeadless()) return;
        Canvas canvas = new Canvas() {
            public void paint(Graphics g) { g.drawImage(image, 0, 0, null); }
            public Dimension getPreferredSize() { return new Dimension(image.getWidth(), image.getHeight()); }
        };
        pane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        pane.add(canvas);
    }

    public BufferedImage getImage() { return image; }

    public Component getComponent() { return pane; }
}
