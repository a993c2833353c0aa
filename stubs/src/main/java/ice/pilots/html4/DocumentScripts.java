// Stand-in for the rendering engine's running of a document's scripts: the script elements and
// the body's onload handler, once the document has been laid out the first time.
package ice.pilots.html4;

import ice.storm.Scripter;
import ice.storm.Viewport;

import java.util.Vector;

class DocumentScripts {
    /** Runs the script elements in document order (inline text, or the text loaded from src), then body's onload. */
    static void run(ThePilot pilot) {
        DDocument doc = pilot.getDDocument();
        Viewport vp = pilot.getViewport();
        if (doc == null || vp == null || pilot.getStorm() == null) return;
        Vector scripts = new Vector();
        DDocument.findAll(doc, HtmlNames.SCRIPT, scripts);
        for (int i = 0; i < scripts.size() && !pilot.disposed; i++) {
            DElement se = (DElement) scripts.elementAt(i);
            String lang = se.getAttribute("type");
            if (lang == null) lang = se.getAttribute("language");
            Scripter s = pilot.getStorm().getScripterFactory().getScripter(lang);
            if (s == null) continue;
            String src = se.getAttribute("src");
            if (src != null && src.trim().length() > 0) {
                String url = doc.resolveUrl(src);
                String text = load(url);
                if (text != null) s.execute(vp, text, url, 1);
            } else {
                s.execute(vp, se.getTextContent(), doc.getLocation(), lineOf(doc, se));
            }
        }
        DElement body = doc.getBody();
        String onload = body == null ? null : body.getAttribute("onload");
        if (onload != null && !pilot.disposed) doc.runHandler(body, onload);
    }

    /** The text of a script file; null (traced) when it can't be read. */
    private static String load(String url) {
        try {
            return ThePilot.readText(new java.net.URL(url).openStream());
        } catch (Exception e) {
            ice.debug.Debug.ex(e);
            return null;
        }
    }

    /** The line the script's text starts on in the document source. */
    private static int lineOf(DDocument doc, DElement script) {
        return Math.max(script.sourceLine, 1);
    }
}
