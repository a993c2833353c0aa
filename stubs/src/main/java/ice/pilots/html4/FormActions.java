// Stand-in for the rendering engine's form handling: the default actions of a click on a link or a
// form control (checkbox and radio toggles, submit with GET, reset).
package ice.pilots.html4;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

class FormActions {
    static final int FORM = HtmlNames.elementId("form");
    static final int BUTTON = HtmlNames.elementId("button");

    /**
     * Dispatches a click on target, then does its default action unless a handler prevented it. A
     * checkbox or radio changes before the handlers run (they read the new state), goes back when
     * the click is prevented, and fires "change" otherwise.
     */
    static void click(DocPaneXml pane, DNode target, DOMEvent click) {
        DInputElement box = null;
        if (target instanceof DInputElement && !((DInputElement) target).getDisabled()) {
            String t = ((DInputElement) target).getType();
            if (t.equals("checkbox") || t.equals("radio")) box = (DInputElement) target;
        }
        if (box == null) {
            if (target.dispatchEvent(click)) clickDefault(pane, target);
            return;
        }
        boolean was = box.getChecked();
        DInputElement before = box.getType().equals("radio") ? checkedRadio(box) : null;
        box.setChecked(box.getType().equals("radio") || !was);
        if (!target.dispatchEvent(click)) {
            if (before != null) before.setChecked(true);
            else box.setChecked(was);
        } else if (box.getChecked() != was) {
            box.doc.fire(box, "change");
        }
    }

    /** The checked radio of box's group (same name, same form), or null. */
    private static DInputElement checkedRadio(DInputElement box) {
        if (box.getName() == null) return null;
        DElement form = box.ancestor(FORM);
        Vector v = new Vector();
        DDocument.findAll(form != null ? form : box.doc, HtmlNames.INPUT, v);
        for (int i = 0; i < v.size(); i++) {
            DInputElement o = (DInputElement) v.elementAt(i);
            if (o.getChecked() && "radio".equals(o.getType()) && box.getName().equals(o.getName())) return o;
        }
        return null;
    }

    /** A click's default action: a submit or reset button acts on its form, a link is followed. */
    static void clickDefault(DocPaneXml pane, DNode target) {
        if (target instanceof DInputElement) {
            DInputElement in = (DInputElement) target;
            if (in.getDisabled()) return;
            String t = in.getType();
            if (t.equals("submit") || t.equals("image")) submit(pane, in, in);
            else if (t.equals("reset")) reset(in);
            return;
        }
        if (target instanceof DElement) {
            DElement e = (DElement) target;
            DElement b = e.ancestor(BUTTON);
            if (b != null) {
                if (b.hasAttribute("disabled")) return;
                String t = b.getAttribute("type");
                if (t == null || t.equalsIgnoreCase("submit")) submit(pane, b, b);
                else if (t.equalsIgnoreCase("reset")) reset(b);
                return;
            }
            DElement a = e.ancestor(HtmlNames.A);
            if (a != null && a.getAttribute("href") != null) pane.followLink(a.getAttribute("href"), a.getAttribute("target"));
        }
    }

    /** Controls a click (or the space bar) acts on. */
    static boolean isClickable(DNode n) {
        if (n instanceof DInputElement) {
            String t = ((DInputElement) n).getType();
            return t.equals("checkbox") || t.equals("radio") || t.equals("submit") || t.equals("reset")
                || t.equals("button") || t.equals("image");
        }
        return n instanceof DElement && ((DElement) n).nameId == BUTTON;
    }

    /** Single-line text inputs, where Enter submits the form. */
    static boolean isTextField(DNode n) {
        if (!(n instanceof DInputElement)) return false;
        String t = ((DInputElement) n).getType();
        return !(isClickable(n) || t.equals("hidden") || t.equals("file"));
    }

    /**
     * Submits the form of from with GET: "submit" on the form (a handler may stop it), then its
     * action with the query of the form's values is followed in the form's target.
     */
    static void submit(DocPaneXml pane, DElement from, DElement submitter) {
        DElement form = from.ancestor(FORM);
        if (form == null) return;
        DDocument doc = form.doc;
        if (!doc.fire(form, "submit")) return;
        String action = form.getAttribute("action");
        String url = action == null || action.trim().length() == 0 ? doc.getLocation() : doc.resolveUrl(action);
        if (url == null) return;
        int cut = url.indexOf('#');
        if (cut >= 0) url = url.substring(0, cut);
        cut = url.indexOf('?');
        if (cut >= 0) url = url.substring(0, cut);
        pane.followLink(url + "?" + query(form, submitter), form.getAttribute("target"));
    }

    /** The form's successful controls as name=value pairs, URL-encoded in UTF-8. */
    static String query(DElement form, DElement submitter) {
        StringBuffer q = new StringBuffer();
        collect(form, submitter, q);
        return q.toString();
    }

    private static void collect(DNode n, DElement submitter, StringBuffer q) {
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            if (!(c instanceof DElement)) continue;
            DElement e = (DElement) c;
            String name = e.getName();
            boolean named = name != null && name.length() > 0 && !e.hasAttribute("disabled");
            if (e instanceof DInputElement) {
                if (!named) continue;
                DInputElement in = (DInputElement) e;
                String t = in.getType();
                if (t.equals("checkbox") || t.equals("radio")) {
                    if (in.getChecked()) add(q, name, in.hasAttribute("value") ? in.getValue() : "on");
                } else if (t.equals("submit") || t.equals("image")) {
                    if (in == submitter) add(q, name, in.getValue());
                } else if (t.equals("file")) {
                    String v = in.getValue();
                    add(q, name, v.length() == 0 ? v : new File(v).getName());
                } else if (!t.equals("reset") && !t.equals("button")) {
                    add(q, name, in.getValue());
                }
            } else if (e instanceof DSelectElement) {
                if (!named) continue;
                Vector o = ((DSelectElement) e).getOptions();
                for (int i = 0; i < o.size(); i++) {
                    DOptionElement op = (DOptionElement) o.elementAt(i);
                    if (op.getSelected() && !op.hasAttribute("disabled")) add(q, name, op.getValue());
                }
            } else if (e instanceof DTextAreaElement) {
                if (named) add(q, name, ((DTextAreaElement) e).getValue().replace("\r\n", "\n").replace("\n", "\r\n"));
            } else if (e.nameId == BUTTON) {
                if (named && e == submitter) add(q, name, e.getAttribute("value") == null ? "" : e.getAttribute("value"));
            } else {
                collect(e, submitter, q);
            }
        }
    }

    private static void add(StringBuffer q, String name, String value) {
        if (q.length() > 0) q.append('&');
        try {
            q.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Resets the form of from: "reset" on the form (a handler may stop it), then each control. */
    static void reset(DElement from) {
        DElement form = from.ancestor(FORM);
        if (form == null || !form.doc.fire(form, "reset")) return;
        resetAll(form);
    }

    private static void resetAll(DNode n) {
        for (DNode c = n.firstChild; c != null; c = c.nextSibling) {
            if (c instanceof DInputElement) ((DInputElement) c).reset();
            else if (c instanceof DSelectElement) ((DSelectElement) c).reset();
            else if (c instanceof DTextAreaElement) ((DTextAreaElement) c).reset();
            else resetAll(c);
        }
    }
}
