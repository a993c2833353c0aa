// Stand-in for the rendering engine's document model: an <a> element.
package ice.pilots.html4;

public class DAnchorElement extends DElement {
    public DAnchorElement(DDocument doc, String tag) { super(doc, tag); }

    public String getHref() { return getAttribute("href"); }
    public String getTarget() { return getAttribute("target"); }
}
