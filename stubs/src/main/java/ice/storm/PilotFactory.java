// Stand-in for the rendering engine's pilot registry: picks a pilot by content type.
package ice.storm;

import java.util.Enumeration;
import java.util.Vector;

public class PilotFactory {
    private final Vector infos = new Vector();

    PilotFactory() {
        infos.addElement(new PilotInfo("html4", "1.0", "stand-in",
            "HTML 4 documents, parsed with jsoup", "ice.pilots.html4.ThePilot",
            new String[] { "text/html", "application/xhtml+xml" }));
        infos.addElement(new PilotInfo("text", "1.0", "stand-in",
            "Plain text", "ice.pilots.text.ThePilot", new String[] { "text/plain" }));
        infos.addElement(new PilotInfo("image", "1.0", "stand-in",
            "Images read with ImageIO", "ice.pilots.image.ThePilot",
            new String[] { "image/gif", "image/jpeg", "image/png", "image/bmp" }));
    }

    public Enumeration getAllPilotInfos() { return infos.elements(); }

    /** A new pilot for the content type, or null when no pilot shows it. */
    public Pilot createPilot(String contentType) {
        for (int i = 0; i < infos.size(); i++) {
            PilotInfo pi = (PilotInfo) infos.elementAt(i);
            if (pi.supports(contentType)) {
                try {
                    Pilot p = (Pilot) Class.forName(pi.getClassName()).getDeclaredConstructor().newInstance();
                    pi.loaded = true;
                    return p;
                } catch (Exception e) {
                    ice.debug.Debug.ex(e);
                    return null;
                }
            }
        }
        return null;
    }
}
