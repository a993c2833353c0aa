/*
 * Adds to ObjectPainter what DocPanel needs from a control it positions: border visibility, CSS
 * font hints and the client area size.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSAttribs;
import ice.pilots.html4.ObjectPainter;

/**
 * A form control that DocPanel moves with the document as it scrolls.
 */
interface Movable extends ObjectPainter
{
    void setBorderVisible(boolean visible);
    void setFontHints(CSSAttribs attribs);
    int getClientHeight();
    int getClientWidth();
}
