/*
 * JTextArea for a textarea element that hands every event to the DocView first and processes it
 * only when onComponentEvent returns true. It keeps the element for callers to reach.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DTextAreaElement;

import java.awt.AWTEvent;

import javax.swing.JTextArea;

/**
 * The text area of a textarea element; its events go through the DocView like those of the other
 * form controls.
 */
class MyTextArea extends JTextArea
{
    private final DocView dv;
    final DTextAreaElement element;

    MyTextArea(int rows, int cols, DocView dv, DTextAreaElement element)
    {
        super(rows, cols);
        this.dv = dv;
        this.element = element;
        // lines wrap at the width of the area (a textarea's soft wrap)
        setLineWrap(true);
        // Breaks lines between words rather than inside them.
        setWrapStyleWord(true);
    }

    protected void processEvent(AWTEvent e)
    {
        if (dv.onComponentEvent(this, e)) super.processEvent(e);
    }
}
