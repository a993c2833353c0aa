// Stand-in for the rendering engine's DOM event handling of a document pane: AWT mouse, key and
// focus events become DOM events on the element they concern, followed by their default action.
package ice.pilots.html4;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.w3c.dom.events.EventListener;

class PaneEvents {
    static boolean uiEvent(DocPaneXml pane, DOMUIEvent e, MouseEvent me, EventListener hidden) {
        return true;
    }

    static boolean processAwtKeyEvent(DocPaneXml pane, Component c, KeyEvent e, EventListener hidden) {
        return true;
    }

    static void notifyFocusGain(DocPaneXml pane) { }

    static void notifyFocusLost(DocPaneXml pane) { }
}
