// Stand-in for the rendering engine's plain AWT form controls: each input, select, textarea or
// button is drawn as a plain box showing its value, label or checked state.
package ice.pilots.html4.awt;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DInputElement;
import ice.pilots.html4.DOptionElement;
import ice.pilots.html4.DSelectElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.JavaFontProvider;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

class AwtFormControl implements DSelectElement.SelectPainter {
    private static final Font FONT = new Font("Dialog", Font.PLAIN, 12);
    private static final int TEXT = 0, BUTTON = 1, CHECK = 2, RADIO = 3, SELECT = 4, LIST = 5, AREA = 6;

    private final AwtDocPane pane;
    private final DElement elm;
    private final int kind;
    private ObjectBox box;
    private int width, height;

    private AwtFormControl(AwtDocPane pane, DElement elm, int kind) {
        this.pane = pane;
        this.elm = elm;
        this.kind = kind;
    }

    /** The control for an element, or null for one that isn't a form control. */
    static ObjectPainter create(AwtDocPane pane, DElement elm) {
        String t = elm.getTagName();
        int kind;
        if (t.equals("input")) {
            String type = ((DInputElement) elm).getType();
            if (type.equals("hidden")) return null;
            kind = type.equals("checkbox") ? CHECK : type.equals("radio") ? RADIO
                : type.equals("submit") || type.equals("reset") || type.equals("button") || type.equals("image") ? BUTTON
                : TEXT;
        } else if (t.equals("select")) kind = elm.getAttributeAsInt("size") > 1 ? LIST : SELECT;
        else if (t.equals("textarea")) kind = AREA;
        else if (t.equals("button")) kind = BUTTON;
        else return null;
        return new AwtFormControl(pane, elm, kind);
    }

    private static FontMetrics fm() { return JavaFontProvider.getProvider().getFontMetrics(FONT); }

    private String label() {
        if (elm.getTagName().equals("button")) return elm.getTextContent().trim();
        String v = elm.getAttribute("value");
        if (v != null) return v;
        String type = ((DInputElement) elm).getType();
        if (type.equals("submit")) return "Submit";
        if (type.equals("reset")) return "Reset";
        if (type.equals("image")) return elm.getAttribute("alt") != null ? elm.getAttribute("alt") : "Submit";
        return "";
    }

    private String value() {
        if (elm instanceof DTextAreaElement) return ((DTextAreaElement) elm).getValue();
        if (!(elm instanceof DInputElement)) return "";
        DInputElement in = (DInputElement) elm;
        String v = in.getValue();
        if (in.getType().equals("password")) return "********************************".substring(0, Math.min(32, v.length()));
        return v;
    }

    public int getPrefWidth() {
        FontMetrics fm = fm();
        switch (kind) {
            case BUTTON: return fm.stringWidth(label()) + 16;
            case CHECK: case RADIO: return 16;
            case SELECT: case LIST: {
                int w = 40;
                Vector o = ((DSelectElement) elm).getOptions();
                for (int i = 0; i < o.size(); i++)
                    w = Math.max(w, fm.stringWidth(((DOptionElement) o.elementAt(i)).getTextOrEmptyString()));
                return w + (kind == SELECT ? 24 : 8);
            }
            case AREA: {
                int cols = elm.getAttributeAsInt("cols");
                return (cols > 0 ? cols : 20) * fm.charWidth('m') + 8;
            }
            default: {
                int size = elm.getAttributeAsInt("size");
                return (size > 0 ? size : 20) * fm.charWidth('n') + 8;
            }
        }
    }

    public int getPrefHeight() {
        int lh = fm().getHeight();
        switch (kind) {
            case CHECK: case RADIO: return 16;
            case LIST: return Math.max(elm.getAttributeAsInt("size"), 1) * lh + 4;
            case AREA: {
                int rows = elm.getAttributeAsInt("rows");
                return (rows > 0 ? rows : 2) * lh + 6;
            }
            default: return lh + 8;
        }
    }

    public void draw(Graphics g) {
        if (box == null) return;
        int x = 0, y = 0, w = width, h = height; // g is at the box's top left
        Graphics c = g.create();
        c.clipRect(x, y, w, h);
        c.setFont(FONT);
        FontMetrics fm = c.getFontMetrics();
        int base = y + (h - fm.getHeight()) / 2 + fm.getAscent();
        switch (kind) {
            case BUTTON:
                c.setColor(new Color(220, 220, 220));
                c.fill3DRect(x, y, w, h, true);
                c.setColor(Color.black);
                c.drawString(label(), x + (w - fm.stringWidth(label())) / 2, base);
                break;
            case CHECK:
                c.setColor(Color.white);
                c.fillRect(x + 2, y + 2, 12, 12);
                c.setColor(Color.darkGray);
                c.drawRect(x + 2, y + 2, 11, 11);
                if (((DInputElement) elm).getChecked()) {
                    c.drawLine(x + 4, y + 8, x + 7, y + 11);
                    c.drawLine(x + 7, y + 11, x + 12, y + 4);
                }
                break;
            case RADIO:
                c.setColor(Color.white);
                c.fillOval(x + 2, y + 2, 12, 12);
                c.setColor(Color.darkGray);
                c.drawOval(x + 2, y + 2, 11, 11);
                if (((DInputElement) elm).getChecked()) c.fillOval(x + 5, y + 5, 6, 6);
                break;
            case SELECT: {
                c.setColor(Color.white);
                c.fillRect(x, y, w, h);
                c.setColor(Color.gray);
                c.drawRect(x, y, w - 1, h - 1);
                DOptionElement o = ((DSelectElement) elm).getDOption(Math.max(0, ((DSelectElement) elm).getSelectedIndex()));
                c.setColor(Color.black);
                if (o != null) c.drawString(o.getTextOrEmptyString(), x + 4, base);
                c.setColor(new Color(220, 220, 220));
                c.fill3DRect(x + w - 18, y + 1, 17, h - 2, true);
                c.setColor(Color.black);
                int ax = x + w - 14, ay = y + h / 2 - 2;
                c.fillPolygon(new int[] { ax, ax + 9, ax + 4 }, new int[] { ay, ay, ay + 5 }, 3);
                break;
            }
            case LIST: {
                c.setColor(Color.white);
                c.fillRect(x, y, w, h);
                Vector opts = ((DSelectElement) elm).getOptions();
                int ly = y + 2;
                for (int i = 0; i < opts.size(); i++, ly += fm.getHeight()) {
                    DOptionElement o = (DOptionElement) opts.elementAt(i);
                    if (o.getSelected()) {
                        c.setColor(pane.getSelectionBackground());
                        c.fillRect(x + 1, ly, w - 2, fm.getHeight());
                        c.setColor(pane.getSelectionColor());
                    } else c.setColor(Color.black);
                    c.drawString(o.getTextOrEmptyString(), x + 4, ly + fm.getAscent());
                }
                c.setColor(Color.gray);
                c.drawRect(x, y, w - 1, h - 1);
                break;
            }
            default: {
                c.setColor(Color.white);
                c.fillRect(x, y, w, h);
                c.setColor(Color.gray);
                c.draw3DRect(x, y, w - 1, h - 1, false);
                c.setColor(Color.black);
                String v = value();
                if (kind == AREA) {
                    String[] lines = v.split("\n", -1);
                    for (int i = 0; i < lines.length; i++) c.drawString(lines[i], x + 4, y + 3 + fm.getAscent() + i * fm.getHeight());
                } else c.drawString(v, x + 4, base);
            }
        }
        c.dispose();
    }

    public void onElementAttrChange(DElement element, DAttr attr) { repaint(); }
    public void onOptionSelectionChange() { repaint(); }
    public void onOptionAttrChange(DOptionElement option, DAttr attr) { repaint(); }
    public void onOptionStructChange() { repaint(); }

    private void repaint() {
        if (box != null) pane.reqRepaint(box.x, box.y, width, height);
    }

    public void dispose() { }
    public void setBox(ObjectBox box) { this.box = box; }
    public ObjectBox getBox() { return box; }

    public void setPainterSize(int w, int h) {
        width = w;
        height = h;
    }

    public void syncDom(int x, int y, boolean show) { }
}
