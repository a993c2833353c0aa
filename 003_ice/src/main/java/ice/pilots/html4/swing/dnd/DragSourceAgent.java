/*
 * Registers itself with the default drag source as the gesture listener of the given component,
 * allowing copy only. On each recognized gesture it asks the client whether gestures are enabled
 * and for a payload, then starts a copy drag of that string. Nothing is dragged when listening is
 * off or the payload is null or empty.
 */
package ice.pilots.html4.swing.dnd;

import ice.pilots.html4.ICEDragClient;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;

/**
 * Makes a component a drag source: a drag gesture drags the client's payload (the selected
 * text) out as a string, while the client listens for gestures.
 */
public class DragSourceAgent implements DragGestureListener
{
    private final ICEDragClient client;

    public DragSourceAgent(ICEDragClient client, Component component)
    {
        this.client = client;
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            component, DnDConstants.ACTION_COPY, this);
    }

    public void dragGestureRecognized(DragGestureEvent e)
    {
        if (!client.isGestureListeningEnabled()) return;
        String payload = client.getDragPayload();
        if (payload == null || payload.length() == 0) return;
        try {
            // Uses the standard copy cursor, and the payload is offered as a StringSelection, so
            // it drops as plain text.
            e.startDrag(DragSource.DefaultCopyDrop, new StringSelection(payload));
        }
        catch (InvalidDnDOperationException ex) {
            // another drag is in progress
        }
    }
}
