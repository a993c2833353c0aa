/*
 * JLabel implementing ScreenReaderStatusComponent that hides itself when it is constructed.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ScreenReaderStatusComponent;

import javax.swing.JLabel;

/**
 * The hidden status line of an accessible pane: read by screen readers, never shown.
 */
public class SwingScreenReaderStatusPanel extends JLabel implements ScreenReaderStatusComponent
{
    public SwingScreenReaderStatusPanel()
    {
        setVisible(false);
    }
}
