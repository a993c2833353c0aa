/*
 * JList that hands every event to the DocView first and processes it only when onComponentEvent
 * returns true.
 */
package ice.pilots.html4.swing;

import java.awt.AWTEvent;

import javax.swing.JList;

/**
 * The list of a multi-line select; its events go through the DocView like those of the other
 * form controls.
 */
class MyList extends JList
{
    private final DocView dv;

    MyList(DocView dv)
    {
        this.dv = dv;
    }

    protected void processEvent(AWTEvent e)
    {
        if (dv.onComponentEvent(this, e)) super.processEvent(e);
    }
}
