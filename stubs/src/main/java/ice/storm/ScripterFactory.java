// Stand-in for the rendering engine's scripter registry: one JavaScript engine, created once per
// base when a page first needs it.
package ice.storm;

import java.util.Enumeration;
import java.util.Vector;

public class ScripterFactory {
    private final Vector infos = new Vector();
    private final StormBase base;
    private Scripter scripter;

    ScripterFactory(StormBase base) {
        this.base = base;
        infos.addElement(new ScripterInfo("JavaScript", "1.0", "stand-in",
            "JavaScript run by Mozilla Rhino", "ice.scripters.js.TheScripter",
            new String[] { "javascript", "text/javascript", "ecmascript", "text/ecmascript" }));
    }

    public Enumeration getAllScripterInfos() { return infos.elements(); }

    /** The script engine for a language name or MIME type; null when none runs it. */
    public synchronized Scripter getScripter(String language) {
        ScripterInfo si = (ScripterInfo) infos.elementAt(0);
        boolean known = language == null;
        String[] a = si.getAliases();
        for (int i = 0; !known && i < a.length; i++) known = a[i].equalsIgnoreCase(language);
        if (!known) return null;
        if (scripter == null) {
            try {
                scripter = (Scripter) Class.forName(si.getClassName()).getDeclaredConstructor().newInstance();
                scripter.init(base);
                si.loaded = true;
            } catch (Exception e) {
                ice.debug.Debug.ex(e);
                return null;
            }
        }
        return scripter;
    }
}
