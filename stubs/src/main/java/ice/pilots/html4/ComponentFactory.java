// Stand-in for the rendering engine's component factory: a toolkit's factory makes the document
// pane; ice.pilots.html4.<toolkit>.TheFactory is loaded by the toolkit name of the base.
package ice.pilots.html4;

public abstract class ComponentFactory {
    /** A new document pane of this toolkit. */
    public abstract DocPaneXml createDocPane();

    public static ComponentFactory forToolkit(String toolkit) {
        try {
            return (ComponentFactory) Class.forName("ice.pilots.html4." + toolkit + ".TheFactory")
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            ice.debug.Debug.ex(e);
            return toolkit.equals("awt") ? null : forToolkit("awt");
        }
    }

    /**
     * A mouse button spec: "left" or "1" gives 0, "right" or "3" gives 1, "none" -1; null or
     * anything else gives the default.
     */
    public static int parseButton(String spec, int def) {
        if (spec == null) return def;
        String s = spec.trim().toLowerCase();
        if (s.equals("left") || s.equals("1")) return 0;
        if (s.equals("right") || s.equals("3")) return 1;
        if (s.equals("none")) return -1;
        return def;
    }
}
