// Stand-in for the rendering engine's DOM UI event: a mouse or key event with its document and
// screen coordinates.
package ice.pilots.html4;

import org.w3c.dom.events.EventTarget;

/**
 * Keeps the coordinates, popup flag and related target its setters receive; getPosX and getPosY
 * add the scroll offset to the client position.
 */
public class DOMUIEvent extends DOMEvent {
    private int clientX, clientY, scrollX, scrollY, screenX, screenY;
    private boolean popupTrigger, pressPopupTrigger;
    EventTarget relatedTarget;

    public DOMUIEvent(int typeId) { super(typeId); }

    public void setPopupTrigger(boolean b) { popupTrigger = b; }
    public boolean isPopupTrigger() { return popupTrigger; }
    public void setMousePressPopupTrigger(boolean b) { pressPopupTrigger = b; }

    public void setClientCoords(int x, int y, int sx, int sy) {
        clientX = x;
        clientY = y;
        scrollX = sx;
        scrollY = sy;
    }

    public void setScreenCoords(int x, int y) {
        screenX = x;
        screenY = y;
    }

    public int getClientX() { return clientX; }
    public int getClientY() { return clientY; }
    public int getScreenX() { return screenX; }
    public int getScreenY() { return screenY; }

    /** Position in document coordinates. */
    public int getPosX() { return clientX + scrollX; }
    public int getPosY() { return clientY + scrollY; }

    public EventTarget getRelatedTarget() { return relatedTarget; }
    public void setRelatedTarget(EventTarget t) { relatedTarget = t; }
}
