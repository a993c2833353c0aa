// Stand-in for the rendering engine's DOM event handling of a document pane: AWT mouse, key and
// focus events become DOM events on the element they concern, followed by their default action.
package ice.pilots.html4;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.events.EventListener;

class PaneEvents {
    /** Per pane: the element under the last mousedown, and the control that has the focus. */
    private static final Map state = new WeakHashMap();

    private static class State {
        DNode downTarget;
        DElement focused;
    }

    private static State state(DocPaneXml pane) {
        synchronized (state) {
            State s = (State) state.get(pane);
            if (s == null) state.put(pane, s = new State());
            return s;
        }
    }

    /** The element of the form control that c is, or is inside of; null when c is no control. */
    static DElement controlElement(Component c) {
        for (; c != null; c = c.getParent()) {
            if (c instanceof ObjectPainter) {
                ObjectBox box = ((ObjectPainter) c).getBox();
                if (box != null && box.parentBox != null && box.parentBox.element != null) return box.parentBox.element;
                if (box != null) return null;
            }
        }
        return null;
    }

    /** The element an event goes to: text nodes give their parent. */
    private static DNode elementOf(DNode n) {
        while (n != null && !(n instanceof DElement) && !(n instanceof DDocument)) n = n.parent;
        return n;
    }

    /**
     * A mouse event (3 to 7): dispatched on the control's element, or on the node at the event's
     * document position; a mouseup over the mousedown's element adds a click with its default
     * action. Returns false when the AWT event needs no further processing by its component.
     */
    static boolean uiEvent(DocPaneXml pane, DOMUIEvent e, MouseEvent me, EventListener hidden) {
        if (pane.isPilotDisposed()) return false;
        DNode target = controlElement(me == null ? null : me.getComponent());
        if (target == null) target = elementOf(pane.nodeAt(e.getPosX(), e.getPosY()));
        if (target == null) return true;
        State s = state(pane);
        e.setSystemEvent(me);
        boolean ok = target.dispatchEvent(e);

        int id = e.getTypeId();
        if (id == 3) s.downTarget = target;
        else if (id == 4) {
            DNode down = s.downTarget;
            s.downTarget = null;
            boolean left = me == null || (me.getModifiers() & (MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == 0;
            if (down == target && left) {
                DOMUIEvent click = pane.createDomUIEvent(0);
                click.setClientCoords(e.getClientX(), e.getClientY(), e.getPosX() - e.getClientX(), e.getPosY() - e.getClientY());
                click.setScreenCoords(e.getScreenX(), e.getScreenY());
                click.setSystemEvent(me);
                FormActions.click(pane, target, click);
            }
        }
        if (ok && hidden != null) {
            hidden.handleEvent(e);
            return false;
        }
        return ok;
    }

    /**
     * A key event of a control (or of the pane): keydown, keypress or keyup on the control's
     * element. Enter in a text field submits its form; the space bar clicks a checkbox, radio or
     * button.
     */
    static boolean processAwtKeyEvent(DocPaneXml pane, Component c, KeyEvent e, EventListener hidden) {
        if (pane.isPilotDisposed()) return false;
        int id;
        switch (e.getID()) {
            case KeyEvent.KEY_PRESSED: id = 8; break;
            case KeyEvent.KEY_TYPED: id = 9; break;
            case KeyEvent.KEY_RELEASED: id = 10; break;
            default: return true;
        }
        DNode target = controlElement(c);
        if (target == null) {
            DDocument d = pane.pilot == null ? null : pane.pilot.getDDocument();
            target = d == null ? null : d.getBody();
        }
        if (target == null) return true;
        DOMUIEvent ue = pane.createDomUIEvent(id);
        ue.setSystemEvent(e);
        boolean ok = target.dispatchEvent(ue);
        boolean clickable = FormActions.isClickable(target);
        boolean space = e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyChar() == ' ';
        if (ok && clickable && space) {
            // the control's own toggle is replaced by the DOM click and its default action
            if (id == 10) {
                DOMUIEvent click = pane.createDomUIEvent(0);
                click.setSystemEvent(e);
                FormActions.click(pane, target, click);
            }
            return false;
        }
        if (ok && id == 8 && e.getKeyCode() == KeyEvent.VK_TAB) {
            // the controls leave Tab to the pane: it moves the focus to the next (Shift: previous) control
            DElement next = nextControl(target.getDDocument(), target, e.isShiftDown());
            if (next != null) pane.onNodeFocusEvent(ue, next);
            return false;
        }
        if (ok && id == 8 && e.getKeyCode() == KeyEvent.VK_ENTER && FormActions.isTextField(target)) {
            FormActions.submit(pane, (DElement) target, null);
        }
        if (ok && hidden != null) {
            hidden.handleEvent(ue);
            return false;
        }
        return ok;
    }

    /** The enabled control after (or before) from in document order, wrapping around; null if none. */
    static DElement nextControl(DDocument doc, DNode from, boolean back) {
        java.util.Vector v = new java.util.Vector();
        controls(doc, v);
        if (v.isEmpty()) return null;
        int i = v.indexOf(from);
        if (i < 0) return (DElement) v.elementAt(back ? v.size() - 1 : 0);
        return (DElement) v.elementAt((i + (back ? v.size() - 1 : 1)) % v.size());
    }

    private static void controls(DNode n, java.util.Vector out) {
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            if (c instanceof DElement && ((DElement) c).painter instanceof Component && !((DElement) c).hasAttribute("disabled")
                && (c instanceof DInputElement || c instanceof DSelectElement || c instanceof DTextAreaElement))
                out.addElement(c);
            else controls(c, out);
        }
    }

    /** Focus came to a component of the pane: "focus" on its control's element. */
    static void notifyFocusGain(DocPaneXml pane) {
        if (pane.isPilotDisposed()) return;
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        DElement elm = controlElement(owner);
        State s = state(pane);
        if (elm == null || elm == s.focused) return;
        if (s.focused != null) blur(s);
        s.focused = elm;
        DOMEvent e = pane.createDomUIEvent(11);
        e.bubbles = false;
        elm.dispatchEvent(e);
    }

    /** Focus left a component of the pane: "blur" on the control that had it. */
    static void notifyFocusLost(DocPaneXml pane) {
        if (pane.isPilotDisposed()) return;
        blur(state(pane));
    }

    private static void blur(State s) {
        DElement elm = s.focused;
        s.focused = null;
        if (elm != null) {
            DOMEvent e = new DOMUIEvent(12);
            e.bubbles = false;
            elm.dispatchEvent(e);
        }
    }
}
