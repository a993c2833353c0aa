// Stand-in for the rendering engine's name tables: element and attribute names and their numeric
// ids (the HTML 4.01 element and attribute indexes in alphabetical order, counted from 1; 0 is
// any other name).
package ice.pilots.html4;

import java.util.Hashtable;

public final class HtmlNames {
    public static final String[] ELEMENTS = { "",
        "a", "abbr", "acronym", "address", "applet", "area", "b", "base", "basefont", "bdo",
        "big", "blockquote", "body", "br", "button", "caption", "center", "cite", "code", "col",
        "colgroup", "dd", "del", "dfn", "dir", "div", "dl", "dt", "em", "fieldset",
        "font", "form", "frame", "frameset", "h1", "h2", "h3", "h4", "h5", "h6",
        "head", "hr", "html", "i", "iframe", "img", "input", "ins", "isindex", "kbd",
        "label", "legend", "li", "link", "map", "menu", "meta", "noframes", "noscript", "object",
        "ol", "optgroup", "option", "p", "param", "pre", "q", "s", "samp", "script",
        "select", "small", "span", "strike", "strong", "style", "sub", "sup", "table", "tbody",
        "td", "textarea", "tfoot", "th", "thead", "title", "tr", "tt", "u", "ul", "var" };

    public static final String[] ATTRIBUTES = { "",
        "abbr", "accept-charset", "accept", "accesskey", "action", "align", "alink", "alt", "archive", "axis",
        "background", "bgcolor", "border", "cellpadding", "cellspacing", "char", "charoff", "charset", "checked", "cite",
        "class", "classid", "clear", "code", "codebase", "codetype", "color", "cols", "colspan", "compact",
        "content", "coords", "data", "datetime", "declare", "defer", "dir", "disabled", "enctype", "face",
        "for", "frame", "frameborder", "headers", "height", "href", "hreflang", "hspace", "http-equiv", "id",
        "ismap", "label", "lang", "language", "link", "longdesc", "marginheight", "marginwidth", "maxlength", "media",
        "method", "multiple", "name", "nohref", "noresize", "noshade", "nowrap", "object", "onblur", "onchange",
        "onclick", "ondblclick", "onfocus", "onkeydown", "onkeypress", "onkeyup", "onload", "onmousedown", "onmousemove", "onmouseout",
        "onmouseover", "onmouseup", "onreset", "onselect", "onsubmit", "onunload", "profile", "prompt", "readonly", "rel",
        "rev", "rows", "rowspan", "rules", "scheme", "scope", "scrolling", "selected", "shape", "size",
        "span", "src", "standby", "start", "style", "summary", "tabindex", "target", "text", "title",
        "type", "usemap", "valign", "value", "valuetype", "version", "vlink", "vspace", "width" };

    public static final int A = 1, BODY = 13, FRAME = 33, FRAMESET = 34, IFRAME = 45, IMG = 46,
        INPUT = 47, MAP = 55, OPTION = 63, SCRIPT = 70, SELECT = 71, STYLE = 76, TEXTAREA = 82, TITLE = 86;

    private static final Hashtable elementIds = index(ELEMENTS), attributeIds = index(ATTRIBUTES);

    private static Hashtable index(String[] names) {
        Hashtable t = new Hashtable();
        for (int i = 1; i < names.length; i++) t.put(names[i], Integer.valueOf(i));
        return t;
    }

    public static int elementId(String name) {
        Integer i = (Integer) elementIds.get(name.toLowerCase());
        return i == null ? 0 : i.intValue();
    }

    public static int attributeId(String name) {
        Integer i = (Integer) attributeIds.get(name.toLowerCase());
        return i == null ? 0 : i.intValue();
    }
}
