/*
 * Listens for a viewport's contentRendering property changing to "finished". When the viewport's
 * pilot is the HTML pilot, it writes that document's tree to the chosen file, or to DEFAULT_FILE
 * when none is given. The file is rewritten on every finished rendering, so it holds the latest
 * document. The recursive print walks the tree depth first with two spaces of indent per level.
 */
package ice.browser;

import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.ThePilot;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the document tree of each HTML document, once it has been laid out, to a file: one node
 * a line, indented by depth, elements with their attributes and text nodes with their text.
 */
class ParseTreePrinter implements PropertyChangeListener {

    static final String DEFAULT_FILE = "ice_output.txt";

    private final String fileName;

    ParseTreePrinter(String fileName) {
	this.fileName = fileName != null ? fileName : DEFAULT_FILE;
    }

    public void propertyChange(PropertyChangeEvent e) {
	// Any other property, or any other value of contentRendering, is ignored.
	if (!e.getPropertyName().equals("contentRendering") || !"finished".equals(e.getNewValue()))
	    return;
	// The cast assumes the event source is a Viewport; other pilots are skipped below.
	Pilot p = ((Viewport) e.getSource()).getPilot();
	if (!(p instanceof ThePilot))
	    return;
	try {
	    // FileWriter truncates the file, so each rendering replaces the previous tree. A relative
	    // name resolves against the working directory.
	    PrintWriter out = new PrintWriter(new FileWriter(fileName));
	    print(out, ((ThePilot) p).getDDocument().getDocumentDElement(), 0);
	    out.close();
	}
	catch (IOException ex) {
	    ice.debug.Debug.ex(ex);
	}
    }

    /** Text is shown with its white space runs as single spaces; white space alone is left out. */
    static void print(PrintWriter out, DNode node, int depth) {
	String line;
	// An element is written with its toString, which holds its tag and attributes.
	if (node instanceof DElement)
	    line = "<" + node + ">";
	else {
	    // Runs of white space collapse to one space. For example, "  Hello \n world " becomes
	    // "Hello world". A null node value turns into the text "null".
	    String text = String.valueOf(node.getNodeValue()).replaceAll("\\s+", " ").trim();
	    // A text that is empty after trimming gives no line.
	    line = text.length() > 0 ? "\"" + text + "\"" : null;
	}
	if (line != null) {
	    for (int i = 0; i < depth; ++i)
		out.print("  ");
	    out.println(line);
	}
	// Children are always visited, even when this node wrote no line, and they are indented one
	// level deeper.
	for (DNode c = node.getFirstDChild(); c != null; c = c.getNextDSibling())
	    print(out, c, depth + 1);
    }
}
