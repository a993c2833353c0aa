// Stand-in for the rendering engine's script engine interface, as the html4 pilot drives it.
package ice.storm;

public abstract class Scripter {
    protected StormBase base;

    public void init(StormBase base) { this.base = base; }

    /** Runs a script block of a document shown in the viewport. */
    public abstract void execute(Viewport vp, String script, String url, int line);

    /**
     * Runs an inline handler (onclick="...") with `thisObject` (a DOM node) as `this`;
     * returns false when the handler returned false.
     */
    public abstract boolean runHandler(Viewport vp, Object thisObject, String code, String url);

    /** Drops what the engine keeps for the viewport (its global scope). */
    public abstract void dispose(Viewport vp);
}
