/*
 * Adds link and alternative-text entries to a G2DLink graphics context while CSS boxes are
 * painted, and does nothing for any other Graphics. Text and image boxes register each ancestor's
 * attribute-50 value as a type-1 link, then the enclosing anchor's target, with the type chosen by
 * getTypeFromTarget. Anchor boxes with no text or object descendant register their own attribute
 * 63 or 50. An image with no enclosing anchor but a usemap gets one link per area, scaled by the
 * layout zoom and the element's attributes 119 and 45. Each usemap area is placed by translating
 * the context transform, which is restored after each area.
 */
package ice.pilots.html4;

import coldfusion.document.G2DLink;

import ice.debug.Debug;
import ice.util.alg.CharKit;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.html.HTMLCollection;

public class MacromediaCSSExtension implements ExternalCSSBoxAssist {

	/**
	 * Indexed by the link type code (0, 1 or 2) and used only in trace output.
	 */
	public final static String[] linkTypes = new String[] {"External Link","Internal reference Anchor","Internal reference target"};

	/**
	 * Links are registered against a rectangle at the origin with the content's size, inside a
	 * translation by startingOffset that is undone before returning.
	 */
	public void addonTextProcessing(Graphics g, TextBox textBox, int contentWidth, int contentHeight, int startingOffset) {
		if (!(g instanceof G2DLink)) {
			return;
		}
		Rectangle rt = new Rectangle();
		rt.width = contentWidth;
		rt.height = contentHeight;

		// Check for a parent Anchor Tag
		DNode item = getAnchorParent(textBox);

		// Guarded by the same test as the reverse translation below, and no return lies between
		// them, so the transform always ends as it started.
		if(startingOffset !=0) g.translate(startingOffset, 0);
		handleNodeParentIdLinks((G2DLink)g,textBox.parentBox.element,rt);
		if ( item != null) {
			DAnchorElement aNode = (DAnchorElement) item;
			// normal HREF anchor (internal or external)
			String target = aNode.getAttribute( 46 );
			// Without attribute 46, the anchor falls back to attribute 63 and keeps type 1; with
			// it, the type is derived from the target's URL.
			int linkType = 1; // internal reference anchor unless the href says otherwise
			if ( target == null ) {
				// internal reference anchor
				target = aNode.getAttribute( 63 );
			} else {
				linkType = getTypeFromTarget(textBox, target);
			}

			if (target != null) {
				Debug.trace("Text Anchor found:\"" + target + "\",\n"
				        + "    type = " + linkType + ", [" + linkTypes[linkType]+ "]");
				addLinkToContext(textBox,g,linkType, target, rt);
			}
		}
		if ( startingOffset !=0) g.translate(-startingOffset, 0);
	}

	/**
	 * Registers the id of the given node and of each of its ancestors as a jump target.
	 */
	private void handleNodeParentIdLinks(G2DLink g, DNode item, Rectangle rt) {
		AffineTransform at = new AffineTransform();
		// Starts at the given node itself and climbs through every parent. All links share one
		// identity transform and the caller's rectangle.
		while(item != null) {
			if(item instanceof DElement) {
				String id = ((DElement)item).getAttribute(50);
				// Comparing with "" skips empty values as well as null ones.
				if(id != null && !"".equalsIgnoreCase(id)) {
					g.addLink(id, 1, at, rt);
				}
			}
			item = item.parent;
		}
	}

	/**
	 * Alt text is recorded only when the painter has a loaded image; an absent attribute 8 is
	 * recorded as an empty string.
	 */
	public void addonImageProcessing(Graphics g, ObjectBox objectBox) {
		if (!(g instanceof G2DLink)) {
			return;
		}
		G2DLink pdfG = (G2DLink) g;

		Object painter = objectBox.getObjectPainter();
		if ( !(painter instanceof ImageObjectPainter) ) {
			return;
		}

		ImageObjectPainter imagePainter = (ImageObjectPainter) painter;
		Image image = imagePainter.getImage();
		String altText = objectBox.parentBox.element.getAttribute(8);
		if ( image != null) {
		    Debug.trace(" Image Alt Text found: [" + ((altText==null)?"":altText)  +"]");
			pdfG.addAltText(image, ((altText==null)?"":altText) );
		}

		// Check for a parent Anchor Tag
		DNode item = getAnchorParent(objectBox);
		Rectangle rt = new Rectangle();
		// The bounding box supplies the link size; addLinkToContext later resets its position to
		// the origin.
		objectBox.findBoundingBox(rt);
		handleNodeParentIdLinks((G2DLink)g,objectBox.parentBox.element,rt);
		// An enclosing anchor takes precedence: the usemap is consulted only when there is none.
		if ( item == null ) {
		    // no enclosing anchor.  check for a usemap.
		    DMapElement usemap = objectBox.getUsemap();
		    if ( usemap != null ) {
		        handleUsemap(usemap, objectBox, pdfG, image);
		    }
			return;
		}
		DAnchorElement aNode = (DAnchorElement) item;
		// normal HREF anchor (internal or external)
		String target = aNode.getAttribute( 46 );
		int linkType = 1; // internal reference anchor unless the href says otherwise
		if ( target == null ) {
			// internal reference anchor
			target = aNode.getAttribute( 63 );
		} else {
		    linkType = getTypeFromTarget(objectBox, target);
		}

		if (target != null) {
			Debug.trace("Image Anchor found:\"" + "\", ALT=\"" + altText
			        + "\", text = " + target + "\",\n"
			        + "    type = " + linkType + ", [" + linkTypes[linkType]+ "]");
			addLinkToContext(objectBox, g,linkType, target, rt);
		}

	}

	public void addonAnchorProcessing(Graphics g, CSSBox anchorBox) {
		DNode anchorNode = anchorBox.getDomNode();
		if (!(anchorNode instanceof DAnchorElement)) {
			return;
		}
		DAnchorElement aNode = (DAnchorElement) anchorNode;

		if ( hasTextOrImageChild(anchorBox) )  // will have been handled elsewhere
			return;

            // Links from empty anchor blocks are always type 1, with a zero-size rectangle.
            int linkType = 1;

			// named anchor, falling back to the id
			String target = aNode.getAttribute( 63 );
			if ( target == null ) {
				target = aNode.getAttribute( 50 );
			}

		if (target == null) {
			return;
		}

		Rectangle rt = new Rectangle();
		// The transform is read only for the trace line below.
		AffineTransform at = ((Graphics2D)g).getTransform();
		if(Debug.trace) System.out.println("  new empty anchor block: " + target + " transform: " + at);
		addLinkToContext(anchorBox, g,linkType, target, rt);
	}

	/**
	 * Depth-first search of all descendants; it returns true at the first TextBox or ObjectBox and
	 * false for a box without children.
	 */
	private boolean hasTextOrImageChild(CSSBox box) {
        CSSBox childbox = box.getFirstChild();
        while(childbox != null) {
            if(childbox instanceof TextBox || childbox instanceof ObjectBox) {
                return true;
            } else {
                if (hasTextOrImageChild(childbox)) {
                    return true;
                }
            }
            childbox = childbox.next;
        }
        return false;
    }

    /**
     * The search includes the box's own element and returns null when no ancestor is a
     * DAnchorElement.
     */
    private DNode getAnchorParent(CSSBox box) {
		DNode item = box.parentBox.element;
		while ( item != null ) {
			if (item instanceof DAnchorElement) {
				break;
			} else {
				item = item.parent;
			}
		}
		return item;
	}


    /**
     * The rectangle is moved to the origin and an identity transform is passed, so only its size
     * is kept.
     */
    private void addLinkToContext(CSSBox box, Graphics g, int linkType, String target, Rectangle rt) {
        rt.x = 0;
        rt.y = 0;
        AffineTransform at2 = new AffineTransform();
        // Only type-0 targets with no colon are resolved, e.g. "page.html" becomes a URL against
        // the document, while "#top" with type 2 and "mailto:x" are passed as written.
        if ( target.indexOf(':') == -1) {
           // relative external links are resolved against the document
           if (linkType == 0) {
               target = box.cssLayout.doc.resolveUrl(target);
           }
        }
        if(Debug.trace) System.out.println("    Shape:" + rt + ", Gtransform: " + ((Graphics2D)g).getTransform() + ", target: " + target + "\n"   );
        ((G2DLink)g).addLink(target, linkType, at2, rt);
    }

	/**
	 * The scale is zoom/256 times declared size over image size. Example: zoom 512 gives 2.0; an
	 * image 100 wide with attribute 119 "200" gives xScale 2*200/100 = 4, so an area x of 10
	 * becomes 40.
	 */
	private void handleUsemap(DMapElement map, ObjectBox box, G2DLink g, Image img) {
        HTMLCollection areas = map.getAreas();
        Graphics2D orig = (Graphics2D)g;
        AffineTransform identity = new AffineTransform();
        // A copy of the transform is kept so each area's translation can be undone before the next
        // area.
        AffineTransform save = (AffineTransform)orig.getTransform().clone();
        Rectangle rt = new Rectangle();
        box.findBoundingBox(rt);
        float xScale = Math.abs(box.cssLayout.zoom)/256f;
        float yScale = Math.abs(box.cssLayout.zoom)/256f;
		if (Debug.trace) System.out.println("MAP Found (A): CSSScale = " + xScale);
        // The laid-out box's size at unit zoom stands for an image not loaded yet (so only the zoom
        // scales the areas), and for a width or height that is no whole number (a percentage, a unit).
        int laidWidth = Math.round(rt.width / xScale);
        int laidHeight = Math.round(rt.height / yScale);
        // Without a loaded image, the laid-out size at unit zoom stands in for the image size.
        int height = img != null ? img.getHeight(null) : laidHeight;
        int width = img != null ? img.getWidth(null) : laidWidth;
        int boxWidth  = width;
        int boxHeight = height;
        String temp = box.parentBox.element.getAttribute(119);
        try {
            if(temp != null) boxWidth = Integer.parseInt(temp);
        } catch (NumberFormatException nfe) {
            boxWidth = laidWidth;
        }
        temp = box.parentBox.element.getAttribute(45);
        try {
            if(temp != null) boxHeight = Integer.parseInt(temp);
        } catch (NumberFormatException nfe) {
            boxHeight = laidHeight;
        }
        xScale *= (((float)boxWidth)/width);
        yScale *= (((float)boxHeight)/height);
		if (Debug.trace) System.out.println("MAP Found: " + map.getName() + ", scaleX: " + xScale + ", scaleY: " + yScale );
        Shape areaShape = null;
        // Areas are visited from last to first; those without an href are skipped.
        for ( int idx = areas.getLength()-1 ; idx>= 0; idx--) {
            DAreaElement area = (DAreaElement) areas.item(idx);
			String alt = area.getAlt();
            int[] coords = coordsToInts(area.getCoords(),xScale, yScale);
            String target = area.getHref();
			if ( target != null) {
			    int linkType;
		        linkType = getTypeFromTarget(box, target);
                String shape = area.getShape();
                // With no shape attribute, the coordinate count decides: 4 is rect, 3 is circle,
                // more than 4 is poly. With 0 to 2 coordinates the method returns, and no later
                // area is registered.
                if (shape == null) {
                    if (coords.length == 4) {
                        shape = "rect";
                    } else if (coords.length == 3) {
                        shape = "circle";
                    } else if (coords.length > 4) {
                        shape = "poly";
                    } else {
                        return;
                    }
                }
                // Matching is by substring on the lowercased name, so "rectangle" and "circ" are
                // accepted.
                shape = CharKit.toLowerCase(shape);
                if (shape.indexOf("rect") != -1) {
                    if(coords.length != 4) continue;
                    // Corners (10,20,50,60) give a 40x40 rectangle drawn after translating to
                    // (10,20).
                    areaShape = new Rectangle(0,0,(coords[2]-coords[0]), (coords[3]-coords[1]));
                    orig.translate(coords[0], coords[1]);
                } else if (shape.indexOf("circ") != -1) {
                    if(coords.length != 3) continue;
                    // Centre (50,50) and radius 10 give a 20x20 ellipse drawn after translating to
                    // its top-left corner (40,40).
                    areaShape =  new Ellipse2D.Float(0,0,2*coords[2], 2*coords[2]);
                    orig.translate(coords[0]-coords[2],coords[1]-coords[2]);
                } else if (shape.indexOf("poly") != -1) {
                    // At least three points are needed, and the polygon is reduced to its bounding
                    // box translated to (minX, minY).
                    if (coords.length<6) continue;
                    // approximate the polygon by its bounding rectangle
                    int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
                    int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
                    // An unpaired last coordinate is left out.
                    for(int cdx = 0; cdx+1<coords.length; ) {
                        if(coords[cdx]<minX) minX = coords[cdx];
                        if(coords[cdx]>maxX) maxX = coords[cdx]; cdx++;
                        if(coords[cdx]<minY) minY = coords[cdx];
                        if(coords[cdx]>maxY) maxY = coords[cdx]; cdx++;
                    }
                    Rectangle r = new Rectangle();
                    r.x = 0; r.y = 0; r.width = maxX-minX; r.height = maxY-minY;
                    areaShape = r;
                    orig.translate(minX, minY);
                } else {
                    // Any other shape name ends the method, skipping all remaining areas.
                    Debug.p("Unsupported Shape type in Map: " + shape);
                    return;
                }
                g.addLink(target, linkType, identity, areaShape);
                g.addAltText(areaShape, alt);
				if (Debug.trace) {
				    System.out.println("    Map : " + shape + ", Target: " + target + ", ALT TEXT: " + alt);
    				System.out.println("    Shape: " + areaShape + ", AffineXform: " + orig.getTransform() + "\n"  );
				}
				orig.setTransform(save);
			}
        }
    }

    /**
     * Splits on commas and trims each token. Tokens at even positions are scaled by xScale and
     * those at odd positions by yScale, then rounded: "10, 20,30" at scales 1.5 and 2 gives
     * [15,40,45]. A null string gives an empty array.
     */
    private int[] coordsToInts(String coords, float xScale, float yScale) {
        if (coords == null) {
            return new int[0];
        }
        // StringTokenizer returns no empty tokens, so "1,,2" yields two coordinates.
        StringTokenizer st = new StringTokenizer(coords,",");
        ArrayList stringCoords = new ArrayList();
        while (st.hasMoreTokens()) {
            stringCoords.add(st.nextToken());
        }
        int[] returnVal = new int[stringCoords.size()];

        for (int idx= 0; idx <stringCoords.size(); ) {
            try {
                String item = (String)stringCoords.get(idx);
                returnVal[idx++] = Math.round(xScale * Integer.parseInt(item.trim()));
                if ( idx < stringCoords.size()) {
                    item = (String)stringCoords.get(idx);
                    returnVal[idx++] = Math.round(yScale * Integer.parseInt(item.trim()));
                }
            } catch (NumberFormatException nfe) {
                // idx has already moved past the token that is no whole number; its slot becomes 0.
                returnVal[idx-1] = 0;
            }
        }
        return returnVal;
    }
    
	private int getTypeFromTarget(CSSBox box, String target) {
	    int hashPos = 0;

	    hashPos = target.indexOf("#");
	    if(hashPos == -1) return 0;

	    // Relative targets are resolved only for this comparison; the caller's string is not
	    // changed.
	    if (target.indexOf(':') == -1) {
	        target = box.cssLayout.doc.resolveUrl(target);
        }
	    URL currentUrl = box.cssLayout.doc.getBaseURL();
        URL url = null;
	    try {
            url = new URL(target);
	        if(!(url.getHost().equalsIgnoreCase(currentUrl.getHost())))
                return 0;
	        if(!(url.getPath().equalsIgnoreCase(currentUrl.getPath())))
                return 0;
	        if(!(url.getProtocol().equalsIgnoreCase(currentUrl.getProtocol())))
                return 0;
	        if(!(url.getPort() == currentUrl.getPort()))
                return 0;
	        // same document: jump to the anchor
	        return 2;
	    } catch (MalformedURLException mfu) {
	        // unparsable targets are treated as external links
	        return 0;
	    }
	}

}
