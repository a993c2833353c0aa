// Stand-in for the rendering engine's DOM event: a W3C DOM Event with a numeric type id and the
// AWT event behind it, if any.
package ice.pilots.html4;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

public class DOMEvent implements Event {
    /** Type names by id: 3 to 7 are the mouse events, 22 an activation that has no AWT event behind it. */
    public static final String[] TYPES = {
        "click", "dblclick", "contextmenu", "mousedown", "mouseup", "mouseover", "mousemove", "mouseout",
        "keydown", "keypress", "keyup", "focus", "blur", "change", "select", "submit",
        "reset", "load", "unload", "resize", "scroll", "abort", "DOMActivate" };

    final int typeId;
    boolean bubbles = true, cancelable = true, prevented, stopped, defaultDone;
    EventTarget target, currentTarget;
    private Object systemEvent;
    private final long time = System.currentTimeMillis();

    public DOMEvent(int typeId) { this.typeId = typeId; }

    public static int typeId(String type) {
        for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(type)) return i;
        return -1;
    }

    public int getTypeId() { return typeId; }
    public String getType() { return TYPES[typeId]; }
    public Object getSystemEvent() { return systemEvent; }
    public void setSystemEvent(Object e) { systemEvent = e; }
    public void setDefaultDone() { defaultDone = true; }
    public boolean isDefaultDone() { return defaultDone; }
    public boolean isDefaultPrevented() { return prevented; }

    public EventTarget getTarget() { return target; }
    public EventTarget getCurrentTarget() { return currentTarget; }
    public short getEventPhase() { return currentTarget == target ? AT_TARGET : BUBBLING_PHASE; }
    public boolean getBubbles() { return bubbles; }
    public boolean getCancelable() { return cancelable; }
    public long getTimeStamp() { return time; }
    public void stopPropagation() { stopped = true; }
    public void preventDefault() { if (cancelable) prevented = true; }

    /**
     * The type argument is ignored and the type stays that of typeId; in the W3C DOM, initEvent
     * sets the event's type.
     */
    public void initEvent(String type, boolean canBubble, boolean cancelable) {
        this.bubbles = canBubble;
        this.cancelable = cancelable;
    }
}
