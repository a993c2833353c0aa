// Stand-in for the PDF host's link-aware graphics: a Graphics2D that implements this interface
// collects the links, jump targets and alt texts of what is painted into it.
package coldfusion.document;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public interface G2DLink {
    /** A link (type 0 external, 1 named anchor or id, 2 '#' target in the document) over an area. */
    void addLink(String target, int linkType, AffineTransform transform, Shape area);

    void addAltText(Image image, String altText);

    void addAltText(Shape area, String altText);
}
