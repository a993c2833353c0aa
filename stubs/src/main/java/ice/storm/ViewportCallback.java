// Stand-in for the rendering engine's viewport callback: what the engine asks of the program that
// embeds it (windows for top-level viewports, script close requests, messages such as hints).
package ice.storm;

import java.awt.Container;

public interface ViewportCallback {
    /** Called by StormBase.setViewportCallback. */
    void init(StormBase base);

    /** A container for a new top-level viewport; the viewport's document is shown inside it. */
    Container createTopLevelContainer(Viewport vp);

    /** The viewport is closed: its container goes away. */
    void disposeTopLevelContainer(Viewport vp);

    void processViewportMessage(Viewport vp, String messageName, Object addArg, Object value);

    boolean allowScriptClose(Viewport vp, boolean openedByScript);

    long getMaxScriptRunningTime();

    boolean interruptLongRunningScript(Viewport vp, long scriptRunningTime);
}
