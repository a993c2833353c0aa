// Stand-in for the rendering engine's document model: an <area> of an image map.
package ice.pilots.html4;

public class DAreaElement extends DElement {
    public DAreaElement(DDocument doc, String tag) { super(doc, tag); }

    public String getAlt() { return getAttribute("alt"); }
    public String getCoords() { return getAttribute("coords"); }
    public String getHref() { return getAttribute("href"); }
    public String getShape() { return getAttribute("shape"); }
}
