/*
 * Wraps a double-buffered Swing panel in an AWT Panel with a BorderLayout, so lightweight content
 * sits in a heavyweight container. Callers add their components to getContentPane.
 */
package ice.pilots.html4.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.JPanel;

/**
 * A heavyweight panel hosting the lightweight document panel in a double-buffered content pane.
 */
class BufferedHeavyweightPanel extends Panel
{
    private final JPanel contentPane = new JPanel();

    BufferedHeavyweightPanel()
    {
        setLayout(new BorderLayout());
        // Swing paints the content into an offscreen buffer before copying it to the screen.
        contentPane.setDoubleBuffered(true);
        add(contentPane, BorderLayout.CENTER);
    }

    Container getContentPane()
    {
        return contentPane;
    }

    /** The content pane covers the panel: painting without clearing first avoids flicker. */
    public void update(Graphics g)
    {
        paint(g);
    }
}
