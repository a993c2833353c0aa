// Stand-in for the rendering engine's drag source client: the pane whose selected text is dragged.
package ice.pilots.html4;

public interface ICEDragClient {
    boolean isGestureListeningEnabled();
    String getDragPayload();
}
